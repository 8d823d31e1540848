/*
 * Runs one fullscreen screen in two modes, chosen by which companion start function filled the
 * hand-off fields. Grid mode walks a History by column and row. Slideshow mode draws a new random
 * image from ImageFetcher every three seconds. Every image passes through show, which swaps a
 * fresh DoubleClickImageView into the ViewAnimator, stops any video and records the image in
 * current. Touches on the root go first to the shared event forwarder and then to a gesture
 * listener, whose swipes call move and whose pinch closes the screen. The menu, the double-click
 * favourite and deletion all act on current and feed their changes back into history.
 */
package at.TelvoLio.androidgroup.randomgallery.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewAnimator
import androidx.lifecycle.lifecycleScope
import at.TelvoLio.androidgroup.randomgallery.R
import at.TelvoLio.androidgroup.randomgallery.databinding.ActivityFullscreenImageBinding
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper
import at.TelvoLio.androidgroup.randomgallery.util.AnimatorFunctions
import at.TelvoLio.androidgroup.randomgallery.util.CustomGestureListener
import at.TelvoLio.androidgroup.randomgallery.util.DeleteDialog
import at.TelvoLio.androidgroup.randomgallery.util.DoubleClickImageView
import at.TelvoLio.androidgroup.randomgallery.util.Firebase
import at.TelvoLio.androidgroup.randomgallery.util.History
import at.TelvoLio.androidgroup.randomgallery.util.ShareFunctions
import at.TelvoLio.androidgroup.randomgallery.util.UriManager
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import at.TelvoLio.androidgroup.randomgallery.view.MenuOptions
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows one image at a time: the grid's images by swiping, or random ones as a slideshow.
 */
class FullscreenActivity : DeleteActivity() {
    private lateinit var binding: ActivityFullscreenImageBinding
    /**
     * Shared by the root's touch listener and every image view built in show, so the image view
     * sees the same touches that drive the swipe gestures.
     */
    private val eventForwarder = DoubleClickImageView.TouchEventForwarder()
    /**
     * Stays null in slideshow mode, which turns move into a no-op and makes refreshAfterDelete
     * fall back to a random image.
     */
    private var history: History? = null
    /**
     * Grid position inside history. Only move changes it after onCreate, and it may step past the
     * grid's edges; getImageAt decides what is found there.
     */
    private var column = 0
    private var row = 0
    /**
     * The image on screen, or null when nothing was found. The menu, the double-click and
     * playVideo read it when they fire, not when the view was built.
     */
    private var current: UriWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFullscreenImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.actFullscreenToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val gestures = FullscreenGestureListener()
        // Returning true consumes every touch. The forwarder must see the event before the gesture
        // listener so that taps still reach the image view.
        binding.root.setOnTouchListener { view, event ->
            eventForwarder.forwardTouchEvent(event)
            gestures.onTouch(view, event)
            true
        }
        binding.videoPlayButton.setOnClickListener { playVideo() }

        // A slideshow image takes priority: when one is set, any history left in nextHistory is
        // ignored.
        val slideShowImage = nextSlideShowImage
        if (slideShowImage != null) {
            show(slideShowImage, null)
            // lifecycleScope cancels this endless loop when the activity is destroyed. A null from
            // getRandomImage, meaning the current mode has no images, just skips that tick.
            lifecycleScope.launch {
                while (true) {
                    delay(SLIDE_SHOW_INTERVAL)
                    ImageFetcher.getRandomImage()?.let { show(it, AnimatorFunctions::slideRight) }
                }
            }
        } else {
            // The history built by startFullscreenActivity. Missing extras default to column 0,
            // row 0.
            history = nextHistory
            column = intent.getIntExtra(EXTRA_COLUMN, 0)
            row = intent.getIntExtra(EXTRA_ROW, 0)
            show(history?.getImageAt(column, row), null)
        }
    }

    /**
     * A null slide replaces the animator's children at once; otherwise the AnimatorFunctions slide
     * adds the new view and animates the change.
     */
    private fun show(image: UriWrapper?, slide: ((ViewAnimator, View, Context) -> Unit)?) {
        current = image
        binding.videoView.stopPlayback()
        binding.videoView.visibility = View.GONE
        binding.actFullViewanimator.visibility = View.VISIBLE

        // A fresh view for each image, so each view's click listener and loaded picture belong to
        // that image only.
        val imageView = DoubleClickImageView(this, null)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setListeners(object : DoubleClickImageView.ClickListener {
            override fun onSingleClick() {
                binding.actFullscreenToolbarLayout.visibility =
                    if (binding.actFullscreenToolbarLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }

            override fun onDoubleClick() {
                // This reads current at the moment of the click rather than the show parameter.
                // This inner val shadows that parameter.
                val image = current ?: return
                lifecycleScope.launch {
                    // The favourite flag is toggled. A null result means the uri is no longer in
                    // ImageFetcher's memory, and then nothing else happens.
                    val changed = ImageFetcher.refresh.favourite(image.uri, !image.isFavourite) ?: return@launch
                    history?.refreshImages(image.uri, changed)
                    // The user may have swiped on while the store ran, so current is only replaced
                    // if the same uri is still shown.
                    if (current?.uri == changed.uri) current = changed
                }
            }
        }, eventForwarder)
        // For null the view stays empty, but it is still added, so the previous image disappears.
        if (image != null) Glide.with(this).load(image.uri).into(imageView)

        if (slide == null) {
            binding.actFullViewanimator.removeAllViews()
            binding.actFullViewanimator.addView(imageView)
        } else {
            slide(binding.actFullViewanimator, imageView, this)
        }

        binding.videoPlayButton.visibility = if (image?.isVideo == true) View.VISIBLE else View.GONE
        // Autoplay is read on each show, so changing the setting affects the next image shown.
        if (image?.isVideo == true && UserSettings.autoplay_video.value) playVideo()
    }

    private fun playVideo() {
        val video = current ?: return
        binding.videoPlayButton.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the animator's layout, and show makes it VISIBLE again.
        binding.actFullViewanimator.visibility = View.INVISIBLE
        binding.videoView.visibility = View.VISIBLE
        // Looping can only be set on the MediaPlayer, which exists once preparation is done. The
        // setting is read at that moment.
        binding.videoView.setOnPreparedListener { it.isLooping = UserSettings.loop_video.value }
        binding.videoView.setVideoURI(video.uri)
        binding.videoView.start()
    }

    /**
     * Moves one step through the history; the swipe direction setting reverses the direction.
     */
    private fun move(horizontal: Int, vertical: Int) {
        val fullscreenHistory = history ?: return
        // With the inverted setting every step is negated. For example, at column 2, move(1, 0)
        // gives column 3 with slideRight; when inverted it gives column 1 with slideLeft.
        val step = if (UserSettings.fullscreen_swipe_inverted.value) -1 else 1
        column += horizontal * step
        row += vertical * step
        // The horizontal direction wins. Only a purely vertical step picks slideDown for a
        // negative step and slideUp otherwise.
        val slide: (ViewAnimator, View, Context) -> Unit = when {
            horizontal * step < 0 -> AnimatorFunctions::slideLeft
            horizontal * step > 0 -> AnimatorFunctions::slideRight
            vertical * step < 0 -> AnimatorFunctions::slideDown
            else -> AnimatorFunctions::slideUp
        }
        show(fullscreenHistory.getImageAt(column, row), slide)
    }

    private inner class FullscreenGestureListener : CustomGestureListener() {
        /**
         * Taps are left to the DoubleClickImageView listeners set in show.
         */
        override fun onSingleTap() {}
        override fun onDoubleTap() {}
        override fun onZoomIn() {}

        /**
         * A pinch that brings the fingers together closes the screen.
         */
        override fun onZoomOut() {
            finish()
        }

        override fun onSwipeLeft() = move(-1, 0)
        override fun onSwipeRight() = move(1, 0)
        override fun onSwipeDown() = move(0, -1)
        override fun onSwipeUp() = move(0, 1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_fullscreen, menu)
        // In the hidden mode the hide item offers the reverse action, matching the flag that
        // onOptionsItemSelected sends.
        if (BottomAppBar.getBottomState() == BottomState.HIDDEN) {
            menu.findItem(R.id.topbar_action_hide).setTitle(R.string.action_unhide).setIcon(R.drawable.ic_visibility_show)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val image = current
        // With no image on screen, even the four image actions fall through to the shared handler,
        // which only handles the up arrow.
        if (image == null || item.itemId !in intArrayOf(R.id.topbar_action_share, R.id.topbar_action_delete,
                R.id.topbar_action_hide, R.id.topbar_action_set_wallpaper)) {
            return MenuOptions.onOptionsSharedItemSelected(item, this) || super.onOptionsItemSelected(item)
        }
        Firebase.customEvent(Firebase.EventType.FULLSCREEN_ACTIVITY_OPTIONS, resources.getResourceEntryName(item.itemId))
        when (item.itemId) {
            R.id.topbar_action_share -> ShareFunctions.shareButtonOnClick(image, this)
            R.id.topbar_action_delete -> deleteImages(listOf(image))
            // Outside the hidden mode this hides the image; in the hidden mode it unhides it.
            R.id.topbar_action_hide -> ImageFetcher.refresh.hidden_async(image.uri, BottomAppBar.getBottomState() != BottomState.HIDDEN)
            R.id.topbar_action_set_wallpaper -> DeleteDialog.changeWallpaper(this, image.uri)
        }
        return true
    }

    /**
     * Called with the uris whose deletion succeeded. Each one is removed from the history first,
     * so the same position then holds a neighbour.
     */
    override fun refreshAfterDelete(successfullyDeleted: List<Uri>) {
        successfullyDeleted.forEach { history?.refreshImages(it, null) }
        // A random image is used when there is no history (slideshow) or the position is now
        // empty.
        show(history?.getImageAt(column, row) ?: ImageFetcher.getRandomImage(), null)
    }

    companion object {
        private const val EXTRA_COLUMN = "column"
        private const val EXTRA_ROW = "row"
        /**
         * Delay between slideshow images, in milliseconds.
         */
        private const val SLIDE_SHOW_INTERVAL = 3000L

        /** Handed from the starting screen to the new one, which takes it in onCreate. */
        private var nextHistory: History? = null
        /**
         * Static hand-off fields: the start functions set them right before startActivity, and
         * onCreate reads them without clearing them.
         */
        private var nextSlideShowImage: UriWrapper? = null

        /**
         * Opens the grid's image at (column, row) and lets the user swipe through its neighbours.
         */
        fun startFullscreenActivity(activity: Activity, column: Int, row: Int, rows: Int, columns: Int) {
            // The history is built by UriManager from the grid's size before the screen starts.
            nextHistory = UriManager.createHistoryForFullscreen(columns, rows)
            // Cleared so that a slideshow image left from an earlier start cannot take priority in
            // onCreate.
            nextSlideShowImage = null
            activity.startActivity(Intent(activity, FullscreenActivity::class.java)
                .putExtra(EXTRA_COLUMN, column).putExtra(EXTRA_ROW, row))
        }

        /**
         * Shows the given image, then random ones one after another.
         */
        fun startSlideShowActivity(activity: Activity, uriWrapper: UriWrapper) {
            // nextHistory is left as it is; onCreate ignores it because this image is set.
            nextSlideShowImage = uriWrapper
            activity.startActivity(Intent(activity, FullscreenActivity::class.java))
        }
    }
}
