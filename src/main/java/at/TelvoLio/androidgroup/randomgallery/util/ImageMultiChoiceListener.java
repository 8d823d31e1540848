/*
 * Drives the contextual action mode for multi-selection in a GridBaseActivity's image grid.
 * Checking an item dims its image and shows a check mark. Creating the mode stores it in
 * activity.selectMode, and destroying it clears that reference and restores every visible cell.
 * The menu actions delete, hide or unhide, or share the selected images, which getSelectedImages
 * collects from the grid's checked positions through the activity's adapter.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.activities.GridBaseActivity;
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher;
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper;
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar;
import at.TelvoLio.androidgroup.randomgallery.view.BottomState;
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter;

import java.util.ArrayList;

public class ImageMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    /**
     * Image alpha for checked cells, 127 out of the full 255, and for unchecked ones.
     */
    private static final int ALPHA_HALF_VISIBLE = 127;
    private static final int ALPHA_FULL_VISIBLE = 255;

    GridBaseActivity activity;

    public ImageMultiChoiceListener(GridBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // update UI
        View child = activity.getGridView().getChildAt(position - activity.getGridView().getFirstVisiblePosition());
        // The cell was looked up by index among the on-screen views rather than by adapter
        // position: position 25 with first visible position 20 gives child 5. Items scrolled out
        // of view give null and are left untouched.
        if (child != null) {
            ImageGridViewAdapter.ViewHolder holder = (ImageGridViewAdapter.ViewHolder) child.getTag();
            if (checked) {
                holder.checked.setVisibility(View.VISIBLE);
                holder.image.setImageAlpha(ALPHA_HALF_VISIBLE);
            } else {
                holder.checked.setVisibility(View.INVISIBLE);
                holder.image.setImageAlpha(ALPHA_FULL_VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode selectMode, Menu menu) {
        // Stored so the activity can reach the running mode; onDestroyActionMode sets it back to
        // null.
        activity.selectMode = selectMode;
        selectMode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // alter action bar accordingly to hidden folder
        if (BottomAppBar.getBottomState() == BottomState.HIDDEN) {
            // In the hidden-images view the same menu item unhides, so only its title and icon
            // change while its id stays topbar_action_hide.
            menu.findItem(R.id.topbar_action_hide).setTitle("Unhide");
            menu.findItem(R.id.topbar_action_hide).setIcon(R.drawable.ic_visibility_show);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.topbar_action_delete:
                Firebase.INSTANCE.customEvent(Firebase.EventType.GRID_ACTIVITY_OPTIONS, "delete_images");
                activity.deleteImages(getSelectedImages());
                activity.clearSelection();
                return true;

            case R.id.topbar_action_hide:
                Firebase.INSTANCE.customEvent(Firebase.EventType.GRID_ACTIVITY_OPTIONS, "hide_images");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The flag is true outside the hidden view and false inside it, so one action
                    // hides images in the normal view and unhides them in the hidden one. The else
                    // branch does the same with an index loop because List.forEach needs API level
                    // 24.
                    getSelectedImages().forEach(img -> ImageFetcher.refresh.INSTANCE.hidden_async(img.getUri(), BottomAppBar.getBottomState() != BottomState.HIDDEN));
                } else {
                    ArrayList<UriWrapper> selectedImages = getSelectedImages();
                    for (int i = 0; i < selectedImages.size(); i++) {
                        ImageFetcher.refresh.INSTANCE.hidden_async(selectedImages.get(i).getUri(), BottomAppBar.getBottomState() != BottomState.HIDDEN);
                    }
                }
                activity.clearSelection();
                mode.finish();
                return true;

            case R.id.topbar_action_share:
                Firebase.INSTANCE.customEvent(Firebase.EventType.GRID_ACTIVITY_OPTIONS, "share_images");
                ShareFunctions.shareButtonOnClick(getSelectedImages(), activity);
                mode.finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * getChildAt returns null for indexes past the visible cells, so although the loop covers the
     * whole adapter count, only on-screen cells are reset; nothing happens when no item is
     * checked.
     */
    private void uncheckFields() {
        if (activity.getGridView().getCheckedItemCount() > 0) {
            for (int i = 0; i < activity.getGridView().getCount(); i++) {
                if (activity.getGridView().getChildAt(i) != null) {
                    ((ImageGridViewAdapter.ViewHolder) activity.getGridView().getChildAt(i).getTag()).image.setImageAlpha(ALPHA_FULL_VISIBLE);
                    ((ImageGridViewAdapter.ViewHolder) activity.getGridView().getChildAt(i).getTag()).checked.setVisibility(View.INVISIBLE);
                }
            }
        } // else: no field checked
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.selectMode = null;
        uncheckFields();
    }

    private ArrayList<UriWrapper> getSelectedImages() {
        // Scans every adapter position and keeps those that are checked and for which the adapter
        // reports an image, in position order; the list is empty when nothing qualifies.
        SparseBooleanArray checked = activity.getGridView().getCheckedItemPositions();
        ArrayList<UriWrapper> selectedImages = new ArrayList<>();
        for (int i = 0; i < activity.getGridView().getCount(); i++) {
            if (checked.get(i)) {
                if (activity.gridAdapter.imageAvailableAt(i)) {
                    selectedImages.add(activity.gridAdapter.getUriWrapperAt(i));
                }
            }
        }
        return selectedImages;
    }
}
