package at.TelvoLio.androidgroup.randomgallery.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.activities.FullscreenActivity;
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity;
import at.TelvoLio.androidgroup.randomgallery.activities.SettingsActivity;
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher;
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper;
import at.TelvoLio.androidgroup.randomgallery.util.Firebase;
import at.TelvoLio.androidgroup.randomgallery.util.InAppPurchase;
import at.TelvoLio.androidgroup.randomgallery.util.UriManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Class to set up the bottom appbar.
 * It supports different states (stored in the bottomBarState variable).
 * Possible states are defined in the BottomState enum-class.
 * <p>
 * Additionally, on a state change it either opens the settings, refreshes the main
 * activity, restarts the main activity or finishes the current activity.
 */
public class BottomAppBar {
    /**
     * Static, so the state is shared by every activity that hosts the bar and lasts as long as the
     * process does.
     */
    private static BottomState bottomBarState = BottomState.STANDARD_RANDOM;
    /**
     * Set on entering HIDDEN and cleared only when a non-main activity consumes it in changeState.
     */
    private static boolean cleanRestartFlag = false;

    /**
     * Select the menu item matching the current state
     */
    public static void resumeBottomAppBar(Activity activity) {
        BottomState currentState = getBottomState();
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.act_main_toolbar);

        // Only reselect when the item differs, so an already matching bar is left untouched.
        int chosenMenuId = bottomNavigationView.getSelectedItemId();
        int desiredMenuId = getItemId(currentState);

        if (chosenMenuId != desiredMenuId) {
            bottomNavigationView.setSelectedItemId(desiredMenuId);
        }

        // Icon and title of the context menu item depend on whether the hidden state is active
        int newIcon;
        String newTitle;
        // HIDDEN and OPTIONS both map to the context menu item, so only the icon and title show
        // which of the two is active.
        if (currentState == BottomState.HIDDEN) {
            newIcon = R.drawable.ic_visibility_hide;
            newTitle = activity.getString(R.string.bottomappbar_hidden);
        } else {
            newIcon = R.drawable.ic_round_more_vert_24px;
            newTitle = activity.getString(R.string.bottomappbar_more);
        }

        // Change the options menu item icon to the current state
        MenuItem contextMenuItem = bottomNavigationView.getMenu().findItem(R.id.bottom_app_bar_context_menu);
        contextMenuItem.setIcon(newIcon);
        contextMenuItem.setTitle(newTitle);
    }

    /**
     * Set up how clicking on the different items on the bottom bar should behave
     *
     * @param activity The activity containing the bottom bar
     */
    public static void setUpBottomAppBar(Activity activity) {
        BottomNavigationView bottomNavigationView = activity.findViewById(R.id.act_main_toolbar);

        // User has bought premium, change the label visibility mode of the bottom bar items
        if (InAppPurchase.isPremiumUnlocked(activity)) {
            bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        }

        // Sync selection and icon with the static state before the listener is attached.
        resumeBottomAppBar(activity);

        //noinspection deprecation
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Same item as currently selected
                if (menuItem.getItemId() == bottomNavigationView.getSelectedItemId()) {
                    // Returning false leaves the selection unchanged and skips a redundant state
                    // change when the current item is tapped again.
                    return false;
                }

                switch (menuItem.getItemId()) {
                    case R.id.standard_random_mode:
                        changeState(activity, BottomState.STANDARD_RANDOM);
                        return true;

                    case R.id.topbar_action_favourite:
                        changeState(activity, BottomState.FAVOURITE);
                        return true;

                    case R.id.topbar_action_recently_random:
                        changeState(activity, BottomState.RECENTLY_RANDOM);
                        return true;

                    // The slideshow is not a bar state, so both outcomes return false and the
                    // previous item stays selected.
                    case R.id.topbar_action_display_slide_show:
                        Firebase.INSTANCE.customEvent(Firebase.EventType.CHANGED_STATE_BOTTOM_APP_BAR, "SLIDESHOW");

                        UriWrapper uri = ImageFetcher.INSTANCE.getRandomImage();
                        // getRandomImage may return null when no image is available; nothing is
                        // started then.
                        if (uri != null) {
                            FullscreenActivity.Companion.startSlideShowActivity(activity, uri);
                            return false; // don't update item selection
                        } else {
                            return false;
                        }

                    case R.id.bottom_app_bar_context_menu:
                        changeState(activity, BottomState.OPTIONS);
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    public static void setCleanRestartFlag() {
        cleanRestartFlag = true;
    }

    /**
     * Method to change the state to the given BottomState
     *
     * @param bottomState the state to change to.
     * @param activity    the activity from which the state change was triggered
     */
    public static void changeState(Activity activity, BottomState bottomState) {
        // Entering HIDDEN arms a full restart of the main activity for the case where the change
        // comes from another activity.
        if (bottomState == BottomState.HIDDEN) {
            setCleanRestartFlag();
        }

        // Leaving the hidden state: refresh the bar with the new state
        if (bottomBarState == BottomState.HIDDEN) {
            // The state must be assigned before resumeBottomAppBar, which reads it to replace the
            // hidden icon and title.
            bottomBarState = bottomState;
            resumeBottomAppBar(activity);
        }

        // UriManager is notified only after the static state holds the new value.
        bottomBarState = bottomState;
        UriManager.INSTANCE.bottomStateChanged(bottomState);

        // Cast if main activity, null otherwise
        MainActivity main = null;
        if (activity instanceof MainActivity) {
            main = (MainActivity) activity;
        }

        // Exactly one follow-up happens: settings open for OPTIONS, MainActivity refetches in
        // place, other activities either restart MainActivity cleanly (consuming the flag) or
        // finish and return to what lies beneath.
        if (bottomState == BottomState.OPTIONS) {
            // launch options activity
            startActivityWithoutAnimation(activity, new Intent(activity, SettingsActivity.class));
        } else if (main != null) {
            main.fastImageRefetch();
        } else if (cleanRestartFlag) {
            cleanRestartFlag = false;
            MainActivity.cleanMainActivityRestart(activity);
        } else {
            activity.finish();
        }

        Firebase.INSTANCE.customEvent(Firebase.EventType.CHANGED_STATE_BOTTOM_APP_BAR, bottomState.toString());
    }

    /**
     * Start the given intent without an animation
     *
     * @param intent The intent of the activity to be started
     */
    public static void startActivityWithoutAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must follow startActivity so the zero animations apply to that transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Get the id of the menu item associated with the state provided as argument
     *
     * @param bottomBarState state
     * @return id of menu item
     */
    private static int getItemId(BottomState bottomBarState) {
        // Every BottomState constant needs a case here; an unlisted one throws AssertionError.
        switch (bottomBarState) {
            case FAVOURITE:
                return R.id.topbar_action_favourite;

            case HIDDEN:
                return R.id.bottom_app_bar_context_menu;

            case STANDARD_RANDOM:
                return R.id.standard_random_mode;

            case RECENTLY_RANDOM:
                return R.id.topbar_action_recently_random;

            case OPTIONS:
                return R.id.bottom_app_bar_context_menu;

            default:
                throw new AssertionError();
        }
    }

    /**
     * @return the current state we are in.
     */
    public static BottomState getBottomState() {
        return bottomBarState;
    }

    public static boolean isFavHiddenState() {
        return getBottomState() == BottomState.FAVOURITE ||
                getBottomState() == BottomState.HIDDEN;
    }
}
