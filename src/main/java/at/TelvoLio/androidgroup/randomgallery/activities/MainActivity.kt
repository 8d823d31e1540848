/*
 * Shows the random image grid inside a ViewAnimator, but only after storage read permission is
 * confirmed; without it, onCreate only starts the permission request. Permission results either
 * recreate the activity so setup runs again, or show the explanation dialog once more. Grid
 * gestures go through GridGestureListener to the swipe and zoom methods. Each of these clears the
 * selection, shifts or resizes the UriManager window, and passes a newly built GridView to
 * AnimatorFunctions for the transition. The recent-days button, the interstitial ad and Back all
 * depend on the current BottomAppBar state.
 */
package at.TelvoLio.androidgroup.randomgallery.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewAnimator

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import at.TelvoLio.androidgroup.randomgallery.R
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.util.AnimatorFunctions
import at.TelvoLio.androidgroup.randomgallery.util.CustomGestureListener
import at.TelvoLio.androidgroup.randomgallery.util.ImageMultiChoiceListener
import at.TelvoLio.androidgroup.randomgallery.util.InAppPurchase
import at.TelvoLio.androidgroup.randomgallery.util.UriManager
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.util.loadAdvertisementBanner
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter

import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.unity3d.ads.UnityAds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/***
 * Main Activity of the Application, showing the image grid together with the BottomAppBar.
 */
class MainActivity : GridBaseActivity(), ImageGridViewAdapter.ImageClickListener {
    /**
     * Stays null when permission was missing in onCreate, so getGridView and the swipe and zoom
     * methods rely on the setup branch having run.
     */
    private var gridAnimator: ViewAnimator? = null
    /**
     * Limits the interstitial to one showing per activity instance; a recreate starts a new
     * instance with the flag false again.
     */
    private var mInterstitialAlreadyShown: Boolean = false
    private var recentDaysButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        recentDaysButton = findViewById<MaterialButton>(R.id.recentDaysButton)

        // Requesting permission is asynchronous, so a first launch skips the whole setup; a later
        // grant recreates the activity and this branch runs then.
        if (getMandatoryPermission()) {
            super.gridAdapter = ImageGridViewAdapter(this@MainActivity, this)
            BottomAppBar.setUpBottomAppBar(this@MainActivity)
            // Keeps the bar in either random mode, or in whatever state isFavHiddenState reports;
            // any other state is reset to STANDARD_RANDOM.
            if (!BottomAppBar.isFavHiddenState() && BottomAppBar.getBottomState() != BottomState.RECENTLY_RANDOM && BottomAppBar.getBottomState() != BottomState.STANDARD_RANDOM) {
                BottomAppBar.changeState(this@MainActivity, BottomState.STANDARD_RANDOM)
            }

            gridAnimator = findViewById<ViewAnimator>(R.id.viewGridAnimator)
            if (gridAnimator != null) {
                // The first page shares the same adapter as every later page built by
                // createMainGridView.
                gridAnimator!!.addView(createMainGridView())
            }

            // This branch is only entered after a granted check, so a failure here is recorded to
            // Crashlytics before the error is thrown.
            if (!isMandatoryPermissionGranted(this)) {
                val e = ExceptionInInitializerError("Uri Permission not Granted")
                FirebaseCrashlytics.getInstance().recordException(e)
                throw e
            }

            // if user has premium remove the purchase textviews and the adview
            if (InAppPurchase.isPremiumUnlocked(this)) {
                val adView = this.findViewById<View>(R.id.adView)
                adView.visibility = View.GONE
                val textView = this.findViewById<View>(R.id.txt_please_buy_pro_version)
                textView.visibility = View.GONE
            } else {
                loadAdvertisementBanner(this)
            }
            InAppPurchase.applyDarkMode()

            // The delete snackbar is anchored above the ads layout, so it does not cover the
            // banner.
            showDeleteSnackbarAbove = findViewById<View>(R.id.adsLayout)
        }
        // Runs even without permission, so the button's visibility and label always follow the
        // current bar state.
        updateRecentDaysButton()

        // cycles the number of recent days through 30, 60 and 90
        recentDaysButton?.setOnClickListener {
            // Worked values: 30 % 90 + 30 = 60, 60 becomes 90, and 90 % 90 + 30 = 30. A value
            // outside the cycle, such as 45, goes 75, then 45 again.
            UserSettings.recentDays.value = UserSettings.recentDays.value % 90 + 30
            updateRecentDaysButton()
            // The recent images are refetched for the new window, then the UriManager history is
            // discarded.
            ImageFetcher.refresh.recentImages()
            UriManager.discardHistory()
        }
    }

    /**
     * Public entry for a quick refresh. It tries the interstitial (shown at most once), makes the
     * adapter match the needed image count, and updates the empty text and the days button.
     */
    fun fastImageRefetch() {
        showInterstitialAd()
        gridAdapter.ensureCorrectNumberOfImages()
        refreshEmptyText()
        updateRecentDaysButton()
    }

    /**
     * Uses !!, so it needs recentDaysButton to exist in activity_main; it is visible only in
     * RECENTLY_RANDOM.
     */
    private fun updateRecentDaysButton() {
        if (BottomAppBar.getBottomState() == BottomState.RECENTLY_RANDOM) {
            recentDaysButton!!.visibility = View.VISIBLE
        } else {
            recentDaysButton!!.visibility = View.GONE
        }

        val days = UserSettings.recentDays.value
        recentDaysButton!!.text = getString(R.string.days, days)
    }

    private fun showInterstitialAd() {
        if (InAppPurchase.isPremiumUnlocked(this)) {
            return
        }

        // Needs Unity Ads initialized and the "interstitial" placement ready. The flag is set
        // before showing, so later calls never show it again in this instance.
        if (!mInterstitialAlreadyShown && UnityAds.isInitialized() && UnityAds.isReady("interstitial")) {
            mInterstitialAlreadyShown = true
            UnityAds.show(this, "interstitial")
        }
    }

    private fun requestReadExternalPermission() {
        // Read and write are requested together under one request code; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                INITIAL_PERMISSION_REQUEST)
    }

    private fun showPermissionExplanation() {
        // The dialog cannot be cancelled and OK requests again. With a denial the user goes round
        // dialog, request, dialog until the permission is granted.
        AlertDialog.Builder(this)
                .setMessage(R.string.permission_explanation)
                .setPositiveButton(android.R.string.ok) { _, _ -> requestReadExternalPermission() }
                .setCancelable(false)
                .show()
    }

    /**
     * @return true if permission is granted
     */
    private fun getMandatoryPermission(): Boolean {
        // Returns the state at call time, so the result is false even if the user grants
        // afterwards; the grant is handled through recreate.
        val isPermissionGranted = isMandatoryPermissionGranted(this)
        if (!isPermissionGranted) {
            // Only the read permission decides whether the rationale dialog or a direct request
            // comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionExplanation()
            } else {
                requestReadExternalPermission()
            }
        }
        return isPermissionGranted
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            INITIAL_PERMISSION_REQUEST -> {
                // Only the first result, the read permission, is checked. An empty result array,
                // as with a cancelled request, leads to the explanation dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate()
                } else {
                    showPermissionExplanation()
                }
            }
        }
    }

    private fun createMainGridView(): GridView {
        val noImagesView = this.findViewById<TextView>(R.id.noImageView)

        // A new GridView is built for every transition; the old page stays in the animator for
        // AnimatorFunctions to animate out.
        val tempGridView = GridView(this)
        tempGridView.adapter = gridAdapter
        tempGridView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
        tempGridView.setMultiChoiceModeListener(ImageMultiChoiceListener(this))
        tempGridView.setDrawSelectorOnTop(true)
        tempGridView.horizontalSpacing = GRID_VIEW_SPACING
        tempGridView.verticalSpacing = GRID_VIEW_SPACING
        // The empty text is set for the current bar state before the view becomes the grid's
        // emptyView.
        refreshEmptyText()
        tempGridView.emptyView = noImagesView
        gridAdapter.setOnTouchListener(GridGestureListener(), tempGridView)
        val animator = findViewById<ViewAnimator>(R.id.viewGridAnimator)
        // Cell sizes come from the animator's measured size, so they depend on the animator having
        // been measured when this runs.
        gridAdapter.setSizeOfImages(animator.measuredWidth, animator.measuredHeight, tempGridView)
        return tempGridView
    }

    private fun refreshEmptyText() {
        val noImagesView = this.findViewById<TextView>(R.id.noImageView)
        when (BottomAppBar.getBottomState()) {
            BottomState.HIDDEN -> noImagesView.setText(R.string.no_hidden_images)
            BottomState.RECENTLY_RANDOM -> noImagesView.setText(R.string.error_no_recent_images)
            BottomState.FAVOURITE -> noImagesView.setText(R.string.no_favourite_images)
            else -> noImagesView.setText(R.string.image_fetcher_error_no_images)
        }
    }

    /**
     * Taps do nothing here; favourite toggling arrives through onDoubleClick from the adapter's
     * ImageClickListener.
     */
    private inner class GridGestureListener : CustomGestureListener() {

        override fun onSingleTap() {}

        override fun onDoubleTap() {}

        override fun onZoomIn() {
            zoomIn()
        }

        override fun onZoomOut() {
            zoomOut()
        }

        override fun onSwipeLeft() {
            swipeLeft()
        }

        override fun onSwipeRight() {
            swipeRight()
        }

        override fun onSwipeDown() {
            swipeDown()
        }

        override fun onSwipeUp() {
            swipeUp()
        }
    }

    private fun swipeDown() {
        clearSelection()
        // Moves the origin by one page. With 4 rows, swipeDown sets it at (0, -4) and swipeUp at
        // (0, 4); left and right shift x by the column count the same way.
        UriManager.setCoordinateSystem00At(0, gridAdapter.numberOfRows * -1)
        AnimatorFunctions.slideDown(gridAnimator, createMainGridView(), this)
    }

    private fun swipeLeft() {
        clearSelection()
        UriManager.setCoordinateSystem00At(gridAdapter.numberOfColumns * -1, 0)
        AnimatorFunctions.slideLeft(gridAnimator, createMainGridView(), this)
    }

    private fun swipeUp() {
        clearSelection()
        UriManager.setCoordinateSystem00At(0, gridAdapter.numberOfRows)
        AnimatorFunctions.slideUp(gridAnimator, createMainGridView(), this)
    }

    private fun swipeRight() {
        clearSelection()
        UriManager.setCoordinateSystem00At(gridAdapter.numberOfColumns, 0)
        AnimatorFunctions.slideRight(gridAnimator, createMainGridView(), this)
    }

    override fun getGridView(): GridView {
        // The current child of the animator is always a GridView from createMainGridView.
        return gridAnimator!!.currentView as GridView
    }

    override fun onDoubleClick(position: Int) {
        // The position is checked first because the cell may have no image; the favourite flag is
        // then flipped for that uri.
        GlobalScope.launch(Dispatchers.Main) {
            if (gridAdapter.imageAvailableAt(position)) {
                val clickedObject = gridAdapter.getItem(position)
                val uri = clickedObject.uri
                ImageFetcher.refresh.favourite(uri, !clickedObject.isFavourite)
            }
        }
    }

    fun zoomOut() {
        // From 3 real columns, 4 is tested for feasibility; only if it is accepted does the
        // aspired count become 4 and the grid animate out.
        if (gridAdapter.checkNumberOfColumnsFeasible(gridAdapter.REAL_NUMBER_OF_COLUMNS + 1)) {
            clearSelection()
            ImageGridViewAdapter.ASPIRED_NUMBER_OF_COLUMNS = gridAdapter.REAL_NUMBER_OF_COLUMNS + 1
            AnimatorFunctions.zoomOut(gridAnimator, createMainGridView(), this)
            // A wider grid needs more images; when the history is initialized for the new size,
            // the adapter is notified.
            if (UriManager.initializeHistoryAfterStartupPicturesAvailable(ImageGridViewAdapter.ASPIRED_NUMBER_OF_COLUMNS, ImageGridViewAdapter.NUMBER_OF_ROWS)) {
                // new images were loaded underneath the adapter, so the grid has to be refreshed
                gridAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Zooms into the grid. If you zoom in further then 2 you will go into Fullscreen Image View
     */
    fun zoomIn() {
        clearSelection()
        // With 4 columns the grid zooms to 3. At 2 or fewer it opens fullscreen at cell (0, 0),
        // passing the current rows and columns.
        if (gridAdapter.REAL_NUMBER_OF_COLUMNS > 2) {
            ImageGridViewAdapter.ASPIRED_NUMBER_OF_COLUMNS = gridAdapter.REAL_NUMBER_OF_COLUMNS - 1
            AnimatorFunctions.zoomIn(gridAnimator, createMainGridView(), this)
        } else {
            FullscreenActivity.startFullscreenActivity(this, 0, 0, gridAdapter.numberOfRows, gridAdapter.numberOfColumns)
        }
    }

    override fun onResume() {
        super.onResume()

        BottomAppBar.resumeBottomAppBar(this)
        // Covers a resume in which onCreate skipped setup for lack of permission.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        // Back first returns any other mode to STANDARD_RANDOM; only a Back pressed in
        // STANDARD_RANDOM finishes the activity.
        if (BottomAppBar.getBottomState() != BottomState.STANDARD_RANDOM) {
            BottomAppBar.changeState(this, BottomState.STANDARD_RANDOM)
            BottomAppBar.resumeBottomAppBar(this)
        } else {
            this.finish()
        }
    }

    override fun refreshAfterDelete(successfullyDeleted: List<Uri>) {
    }

    companion object {
        /**
         * Gap in pixels between cells, applied on both axes.
         */
        const val GRID_VIEW_SPACING = 2
        /**
         * Restarts the MainActivity in a fresh task without animation.
         */
        @JvmStatic
        fun cleanMainActivityRestart(cx: Activity) {
            val intent = Intent(cx, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK //kill all activities
            BottomAppBar.startActivityWithoutAnimation(cx, intent)
        }

        /**
         * Matched in onRequestPermissionsResult; other request codes are ignored there.
         */
        private const val INITIAL_PERMISSION_REQUEST = 1

        fun isMandatoryPermissionGranted(cx: Context?): Boolean {
            // Only the read permission counts as mandatory, and cx must not be null, since !!
            // throws on null.
            return ContextCompat.checkSelfPermission(cx!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }
}
