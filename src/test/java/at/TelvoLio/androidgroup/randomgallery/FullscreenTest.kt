/*
 * Robolectric tests that drive FullscreenActivity through real intents, touches and menu items.
 * Helpers open the screen from a grid tap and read the image on screen through the share intent,
 * because the shared uri is always current. Touches are built as raw multi-pointer events and
 * handed to the root's listener, bypassing view dispatch. The tests cover opening, swiping and its
 * inverted setting, pinch closing, toolbar toggle, favourite, share, delete, wallpaper, video and
 * the slideshow's timing.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.app.Activity
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import android.widget.ViewAnimator
import androidx.appcompat.app.AlertDialog
import at.TelvoLio.androidgroup.randomgallery.activities.FullscreenActivity
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView

class FullscreenTest : GalleryTest() {
    private lateinit var main: MainActivity

    private fun uriAt(position: Int) = main.gridAdapter.getItem(position).uri

    /** Taps the grid's image at the position and opens the screen that the tap started. */
    private fun open(position: Int): FullscreenActivity {
        // The grid tap only records the intent to start; Robolectric then builds the activity from
        // that intent.
        main.onSingleClick(position)
        return Robolectric.buildActivity(FullscreenActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get().also { idle() }
    }

    /** What the share item sends: the image on the screen. */
    private fun FullscreenActivity.shared(): Intent {
        shadowOf(this).clickMenuItem(R.id.topbar_action_share)
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent, which carries the uri.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun FullscreenActivity.shown(): Uri? = shared().getParcelableExtra(Intent.EXTRA_STREAM)

    private fun FullscreenActivity.touch(action: Int, vararg xy: Float) {
        // xy holds x, y pairs, one per pointer, with pointer ids 0, 1 and so on.
        val n = xy.size / 2
        val pointers = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The event goes straight to the root's touch listener, so the image views do not see it.
        shadowOf(root).onTouchListener.onTouch(root,
            MotionEvent.obtain(0, 0, action, n, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun FullscreenActivity.swipeToTheRight() {
        touch(MotionEvent.ACTION_DOWN, 100f, 200f)
        // The finger moves 200 pixels to the right on one level.
        touch(MotionEvent.ACTION_UP, 300f, 200f)
    }

    @Test
    fun tapOnAGridImageOpensFullscreenOnThatImage() {
        main = startWith(*Array(9) { "p$it.png" })
        for (p in 0 until main.grid().count) assertEquals(uriAt(p), open(p).shown())
    }

    @Test
    fun swipeShowsTheNeighbourTheSettingReversesItAndPinchingCloses() {
        main = startWith(*Array(9) { "p$it.png" })
        val cols = main.gridAdapter.numberOfColumns
        // The position must not be in the first column and must have a different left neighbour,
        // so a swipe visibly changes the image.
        val p = (1 until main.grid().count).first { it % cols > 0 && uriAt(it) != uriAt(it - 1) }
        val full = open(p)

        full.swipeToTheRight()
        // Without the setting, moving the finger right shows the left neighbour; with it, the same
        // swipe goes back to the start.
        assertEquals(uriAt(p - 1), full.shown())
        UserSettings.fullscreen_swipe_inverted.value = true
        full.swipeToTheRight()
        assertEquals(uriAt(p), full.shown())

        full.touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        // Second pointer down at index 1. Its distance from the first shrinks from about 360
        // pixels to about 28 on the pointer up, which counts as a pinch.
        full.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 300f, 400f)
        full.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180f, 200f, 200f, 220f)
        full.touch(MotionEvent.ACTION_UP, 180f, 200f)
        assertTrue(full.isFinishing)
    }

    @Test
    fun tapTogglesTheToolbarAndDoubleTapMakesAFavourite() {
        main = startWith("beach.png")
        val full = open(0)
        fun tap(time: Long) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Dispatch through the decor view, unlike touch, so the image view's click listener
            // sees these taps.
            full.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, it, 200f, 300f, 0))
        }
        val toolbar = full.findViewById<View>(R.id.act_fullscreen_toolbar_layout)

        tap(SystemClock.uptimeMillis())
        // Waiting one second lets the single tap be confirmed as no double tap, which hides the
        // toolbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, toolbar.visibility)

        val now = SystemClock.uptimeMillis()
        tap(now)
        // Two taps 100 ms apart form a double tap: the favourite is stored and the toolbar does
        // not toggle.
        tap(now + 100)
        waitFor("the favourite") { stored().single().isFavourite }
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun shareSendsTheImage() {
        main = startWith("beach.png")
        val send = open(0).shared()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        assertEquals(stored().single().uri, send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun deleteRemovesTheImageAndShowsTheNext() {
        main = startWith("a.png", "b.png")
        val full = open(0)
        val gone = full.shown()!!
        val file = stored().single { it.uri == gone }.let { File(it.path, it.name) }

        shadowOf(full).clickMenuItem(R.id.topbar_action_delete)
        val request = shadowOf(full).lastIntentSenderRequest
        // Deletion asks the system for consent through an intent sender, so the test removes the
        // file and reports RESULT_OK itself.
        full.contentResolver.delete(gone, null, null) // the user confirms in the system's dialog
        shadowOf(full).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        waitFor("the deletion") { stored().none { it.uri == gone } }
        // the message comes after the screen moved on
        waitFor("the message") { full.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }

        assertFalse(file.exists())
        // After the deletion the screen shows the only image left.
        assertEquals(stored().single().uri, full.shown())
    }

    @Test
    fun setAsWallpaperHandsThePictureToTheWallpaperManager() {
        main = startWith("beach.png")
        shadowOf(open(0)).clickMenuItem(R.id.topbar_action_set_wallpaper)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val wallpaper = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // The stored wallpaper bitmap has the picture's 40 by 40 size.
        assertEquals(40, wallpaper.width)
        assertEquals(40, wallpaper.height)
    }

    @Test
    fun videoPlaysOnClickOrByItselfWithAutoplay() {
        main = startWith("clip.mp4", folder = "Movies")
        val full = open(0)
        val video = shadowOf(full.findViewById<VideoView>(R.id.videoView))
        val play = full.findViewById<View>(R.id.video_play_button)
        assertEquals(View.VISIBLE, play.visibility)
        // A video shows the play button but does not start without autoplay.
        assertNotEquals(ShadowVideoView.START, video.currentVideoState)

        play.performClick()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(stored().single().uri.toString(), video.videoURIString)

        UserSettings.loop_video.value = true
        val player = MediaPlayer()
        // The loop setting is read only when the player reports itself prepared, so setting it
        // before this call takes effect.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)

        UserSettings.autoplay_video.value = true
        // With autoplay on, a newly opened screen starts the video with no click.
        assertEquals(ShadowVideoView.START, shadowOf(open(0).findViewById<VideoView>(R.id.videoView)).currentVideoState)
    }

    @Test
    fun slideshowMovesOnByItself() {
        main = startWith(*Array(4) { "p$it.png" })
        main.findViewById<BottomNavigationView>(R.id.act_main_toolbar).selectedItemId = R.id.topbar_action_display_slide_show
        val show = Robolectric.buildActivity(FullscreenActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val animator = show.findViewById<ViewAnimator>(R.id.act_full_viewanimator)
        val first = animator.currentView

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // At two seconds the three-second interval has not passed, so the same view is still
        // shown.
        assertTrue(first === animator.currentView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After four seconds one tick has replaced the view.
        assertNotSame(first, animator.currentView)
    }
}
