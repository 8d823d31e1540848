/*
 * Base class for the Robolectric tests. Before every test it grants storage access, puts
 * MediaStoreStandIn behind MediaStore's authority, binds Room's invalidation service and resets
 * the app's process-wide state. Its helpers are meant to be chained: addMedia writes files,
 * syncMediaStore reads them into the app's database, and startMain launches MainActivity;
 * startWith does all three in that order, so the first grid already sees the new files. Anything
 * asynchronous is awaited with waitFor, which keeps draining the main looper while background
 * threads work. The grid helpers read the GridView that the ViewAnimator currently shows, while
 * stored reads the database directly.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.GridView
import android.widget.ViewAnimator
import androidx.appcompat.app.AppCompatDelegate
import androidx.room.MultiInstanceInvalidationService
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.db.ImageDatabase
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper
import at.TelvoLio.androidgroup.randomgallery.util.UriManager
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter
import com.android.providers.media.MediaStoreStandIn
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The device's part for the app under test: storage permission, the media store over files in
 * external storage, and a fresh start of the app's process-wide state.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GalleryTest {
    @Before
    fun setUpDevice() {
        // Granted before any activity is built, so the app finds both permissions already given
        // and no request result is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // "media" is MediaStore's authority, so every MediaStore uri the app's content resolver
        // queries, opens or deletes is answered by MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // Room's invalidation service, which Android would bind
        val room = Robolectric.buildService(MultiInstanceInvalidationService::class.java).create().get()
        // Whatever binds this component name receives the binder from the service's own onBind, so
        // the bind completes inside the test process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), MultiInstanceInvalidationService::class.java),
            room.onBind(Intent()))
        // the process outlives a test here: start each one as a new install would
        runBlocking(Dispatchers.IO) { ImageDatabase.getInstance().clearAllTables() }
        // getDeclaredField with set(null, …) writes static fields that are not public. Both are
        // reset because they outlive a test, and a test that switched mode would otherwise start
        // the next one in that mode.
        BottomAppBar::class.java.getDeclaredField("bottomBarState").apply { isAccessible = true }
            .set(null, BottomState.STANDARD_RANDOM)
        BottomAppBar::class.java.getDeclaredField("cleanRestartFlag").apply { isAccessible = true }.set(null, false)
        // darkModeSwitchesTheNightMode sets the default night mode for the whole process, so each
        // test returns it to off.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Keeps UriManager on the same mode that BottomAppBar was just reset to.
        UriManager.bottomStateChanged(BottomState.STANDARD_RANDOM)
        // pinchChangesTheColumnsAndOpensFullscreenAtTwo expects to start from three columns.
        ImageGridViewAdapter.ASPIRED_NUMBER_OF_COLUMNS = 3
        // The recent-mode test expects its button to start at "30 days", and the switch tests
        // expect every switch to start off.
        UserSettings.recentDays.value = 30
        UserSettings.autoplay_video.value = false
        UserSettings.loop_video.value = false
        UserSettings.fullscreen_swipe_inverted.value = false
        UserSettings.darkmode_enabled.value = false
    }

    /** Writes a small real picture (or a video file) into the folder below external storage. */
    fun addMedia(folder: String, name: String, daysOld: Int = 0): File {
        val file = File(Environment.getExternalStorageDirectory(), "$folder/$name")
        file.parentFile!!.mkdirs()
        // A video is 64 zero bytes, because MediaStoreStandIn sorts files into the video table by
        // extension only. A picture is a 40×40 PNG filled with a colour made from the low 24 bits
        // of the name's hash, so differently named files usually differ.
        if (name.endsWith(".mp4")) file.writeBytes(ByteArray(64)) else
            ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB).apply {
                graphics.apply { color = java.awt.Color(name.hashCode()); fillRect(0, 0, 40, 40) }
            }, "png", file)
        // Subtracts 86,400,000 ms per day. The Long multiplication matters: 45 days is
        // 3,888,000,000 ms, which is above Int's maximum. MediaStoreStandIn reports this time,
        // divided by 1000, as DATE_ADDED.
        file.setLastModified(System.currentTimeMillis() - daysOld * 86_400_000L)
        return file
    }

    /** Reads the media store into the app, as the first use after a start does. */
    fun syncMediaStore() = ImageFetcher.synchronize().let { job -> waitFor("the media store") { job.isCompleted } }

    /**
     * Runs every task that is due on the main looper without advancing the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 300 rounds with at least 10 ms of sleep each, so about three seconds or more
        // before it fails. Idling before each check runs what background threads have posted to
        // the main thread. The sleep gives those threads time to finish.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Starts the main screen over the pictures given (in the folder) and waits for its grid. */
    fun startWith(vararg names: String, folder: String = "DCIM"): MainActivity {
        names.forEach { addMedia(folder, it) }
        syncMediaStore()
        // childCount counts laid-out cells, so the wait ends only after the grid has actually
        // drawn rows, not just received items.
        return startMain().get().also { main -> waitFor("the grid") { main.grid().childCount > 0 } }
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The idle that follows
     * runs what those steps posted.
     */
    fun startMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * The current view of the ViewAnimator, so after a swipe this returns a different GridView
     * than before.
     */
    fun MainActivity.grid(): GridView =
        findViewById<ViewAnimator>(R.id.viewGridAnimator).currentView as GridView

    /** What the grid shows, position by position. */
    fun MainActivity.shown(): List<UriWrapper?> = grid().let { g -> (0 until g.count).map { gridAdapter.getItem(it) } }

    /**
     * A set of names, so a picture shown in several cells counts once, and order and empty cells
     * are lost.
     */
    fun MainActivity.shownNames(): Set<String> = shown().mapNotNull { it?.name }.toSet()

    /**
     * Reads the database directly, blocking the test thread, so it shows what the app stored
     * regardless of what the grid shows.
     */
    fun stored(): List<UriWrapper> = runBlocking { ImageDatabase.getInstance().getImageDao().getAllImages() }
}
