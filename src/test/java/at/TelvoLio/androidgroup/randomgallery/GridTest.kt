/*
 * Tests of the grid's gestures and modes, and of how a new media-store sync merges with stored
 * flags. Gestures are replayed as synthetic MotionEvents sent to the current GridView: swipes page
 * through history, two-finger pinches change REAL_NUMBER_OF_COLUMNS, and taps open the tapped cell
 * fullscreen. Modes are switched through the bottom navigation bar. Each mode's grid and empty
 * text are checked, and the recent mode depends on the file ages that addMedia sets. The last test
 * syncs twice around a file deletion to show which rows and flags survive.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import at.TelvoLio.androidgroup.randomgallery.activities.FullscreenActivity
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.util.UriManager
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class GridTest : GalleryTest() {

    /**
     * Setting selectedItemId runs the bar's item-selected listener just as a tap on that item
     * would.
     */
    private fun MainActivity.select(itemId: Int) {
        findViewById<BottomNavigationView>(R.id.act_main_toolbar).selectedItemId = itemId
        idle()
    }

    /** A touch on the grid with one finger, or two where a second x is given. */
    private fun touch(view: View, action: Int, x: Float, y: Float = 100f, secondX: Float? = null) {
        val fingers = if (secondX == null) 1 else 2
        val properties = Array(fingers) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(fingers) { i -> MotionEvent.PointerCoords().apply { this.x = if (i == 0) x else secondX!!; this.y = y } }
        // The pointer index of the last finger is packed into the action. For two fingers,
        // ACTION_POINTER_DOWN becomes 5 or (1 shl 8) = 0x105, which names the second finger. For
        // one finger the shift adds nothing. Both times are 0, so a down and its up look
        // simultaneous.
        val event = MotionEvent.obtain(0, 0, action or ((fingers - 1) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            fingers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
    }

    @Test
    fun swipePagesThroughTheHistory() {
        val main = startWith(*Array(6) { "p$it.png" })
        val grid = main.grid()
        val firstImage = main.gridAdapter.getItem(0)

        // A 200 px move to the right between down and up, with no move events in between.
        touch(grid, MotionEvent.ACTION_DOWN, 50f)
        touch(grid, MotionEvent.ACTION_UP, 250f) // finger to the right: the page on the left

        // A page change puts a different GridView in front of the ViewAnimator.
        assertTrue(main.grid() !== grid)
        // assertSame requires the very object that cell 0 showed before the swipe, not just an
        // equal one, still to come from UriManager.getImageAt for these arguments.
        assertSame(firstImage, UriManager.getImageAt(main.gridAdapter.numberOfColumns, 0))
    }

    @Test
    fun theGridStartsWhenTheFirstReadEndedWhileItAskedForItsFirstCell() {
        val names = Array(7) { "p$it.png" }
        names.forEach { addMedia("DCIM", it) }
        syncMediaStore()
        // a first start, no grid yet, and the first cell's read ended just now: the history is
        // one cell wide and tall
        UriManager.gridAdapter = null
        UriManager.discardHistory()
        // Sets up the state described above before any MainActivity exists. The start must still
        // fill the grid, and only with the seven pictures that were written.
        UriManager.initializeHistoryAfterStartupPicturesAvailable(0, 0)

        val main = startMain().get()
        waitFor("the grid") { main.grid().childCount > 0 }
        assertTrue(main.shown().all { it?.name in names })
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    fun pinchChangesTheColumnsAndOpensFullscreenAtTwo() {
        val main = startWith("p.png")
        assertEquals(3, main.gridAdapter.REAL_NUMBER_OF_COLUMNS)
        // The first finger stays at x = 200. Only the second finger's down and up positions
        // change, and no move events are sent, so the gesture is judged by the distance going from
        // `from` to `to`.
        fun pinch(from: Float, to: Float) {
            val grid = main.grid()
            touch(grid, MotionEvent.ACTION_DOWN, 200f)
            touch(grid, MotionEvent.ACTION_POINTER_DOWN, 200f, secondX = 200f + from)
            touch(grid, MotionEvent.ACTION_POINTER_UP, 200f, secondX = 200f + to)
            touch(grid, MotionEvent.ACTION_UP, 200f)
            idle()
        }

        pinch(50f, 150f) // fingers apart: one column less
        assertEquals(2, main.gridAdapter.REAL_NUMBER_OF_COLUMNS)
        pinch(150f, 50f) // fingers together: one column more
        assertEquals(3, main.gridAdapter.REAL_NUMBER_OF_COLUMNS)
        // The columns go 3 → 2 in the first pinch, back to 3 in the second, and to 2 again in the
        // third. The fourth pinch then finds two columns and opens fullscreen instead.
        pinch(50f, 150f)
        pinch(50f, 150f) // at two columns: fullscreen
        assertEquals(FullscreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "w500dp-h600dp")
    fun aTapOpensTheTappedCellAfterASplitScreenHalvesTheGrid() {
        val main = startWith(*Array(9) { "p$it.png" })
        val area = main.findViewById<View>(R.id.viewGridAnimator)
        // Halves the grid area's measured height, as a split screen would. The idle lets the new
        // layout happen before any cell is read.
        area.layoutParams = area.layoutParams.apply { height = area.height / 2 }
        idle()

        val grid = main.grid()
        for (position in 0 until grid.childCount) {
            val cell = grid.getChildAt(position)
            // Each cell is hit 10 px inside its top-left corner, so the touch lands on that cell
            // and not on a neighbour.
            touch(grid, MotionEvent.ACTION_DOWN, cell.left + 10f, cell.top + 10f)
            touch(grid, MotionEvent.ACTION_UP, cell.left + 10f, cell.top + 10f)
            // Advancing the clock one second runs the delayed tap handling before the started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val opened = shadowOf(main).nextStartedActivity
            val cols = main.gridAdapter.numberOfColumns
            // The row and column extras must give back the child index. With 3 columns, child 4 is
            // row 1, column 1: 1·3+1 = 4. A missing extra gives −1 and breaks the sum.
            assertEquals(position, opened.getIntExtra("row", -1) * cols + opened.getIntExtra("column", -1))
        }
    }

    @Test
    fun doubleTapMakesAFavouriteThatTheFavouritesModeShows() {
        val main = startWith("a.png", "b.png")
        val tapped = main.gridAdapter.getItem(0)

        // Calls the double-click handler directly, without synthetic touches.
        main.onDoubleClick(0)
        waitFor("the favourite") { stored().single { it.uri == tapped.uri }.isFavourite }
        // The cell's tag holds its ViewHolder, whose fav view is the heart that appears once the
        // flag is stored.
        val cell = main.grid().getChildAt(0).tag as ImageGridViewAdapter.ViewHolder
        waitFor("the heart") { cell.fav.visibility == View.VISIBLE }

        main.select(R.id.topbar_action_favourite)
        waitFor("the favourites") { main.shownNames() == setOf(tapped.name) }
    }

    @Test
    fun recentModeShowsOnlyPicturesAddedWithinTheDaysAndItsButtonCycles() {
        addMedia("DCIM", "45days.png", daysOld = 45)
        addMedia("DCIM", "100days.png", daysOld = 100)
        // With no names, this only syncs the two aged files and starts the grid, which shows them
        // in random mode.
        val main = startWith()
        main.select(R.id.topbar_action_recently_random)
        val button = main.findViewById<MaterialButton>(R.id.recentDaysButton)
        val empty = main.findViewById<TextView>(R.id.noImageView)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("30 days", button.text.toString())
        // At 30 days, neither the 45-day nor the 100-day file counts as recent, so the grid is
        // empty and the empty text appears.
        waitFor("the empty recent mode") { main.grid().count == 0 }
        assertEquals(main.getString(R.string.error_no_recent_images), empty.text.toString())

        button.performClick()
        assertEquals("60 days", button.text.toString())
        // At 60 days, the 45-day file qualifies and the 100-day one does not.
        waitFor("the 60 days") { main.shownNames() == setOf("45days.png") }
        button.performClick()
        assertEquals("90 days", button.text.toString())
        // The button cycles 30 → 60 → 90 and then back to 30.
        button.performClick()
        assertEquals("30 days", button.text.toString())
    }

    @Test
    fun backReturnsToRandomThenCloses() {
        val main = startMain().get()
        main.select(R.id.topbar_action_favourite)
        assertEquals(main.getString(R.string.no_favourite_images), main.findViewById<TextView>(R.id.noImageView).text.toString())

        // The first back from another mode returns to random without finishing the activity. Only
        // a back from random finishes it.
        main.onBackPressed()
        assertEquals(BottomState.STANDARD_RANDOM, BottomAppBar.getBottomState())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun newSyncDropsVanishedImagesAndKeepsTheFlagsOfTheOthers() {
        val kept = addMedia("DCIM", "kept.png")
        val vanished = addMedia("DCIM", "vanished.png")
        syncMediaStore()
        val keptUri = stored().single { it.name == kept.name }.uri
        // Sets the favourite flag directly through ImageFetcher, without the UI.
        runBlocking { ImageFetcher.refresh.favourite(keptUri, true) }
        // MediaStoreStandIn lists the disk again on every query, so the removed file disappears
        // from the next sync.
        vanished.delete()

        syncMediaStore()
        val after = stored()
        // The kept file has the same path and so the same id and uri from MediaStoreStandIn. That
        // is how the second sync can match its row and keep its favourite flag.
        assertEquals(listOf(kept.name), after.map { it.name })
        assertTrue(after.single().isFavourite)
    }
}
