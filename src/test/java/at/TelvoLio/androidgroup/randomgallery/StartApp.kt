/*
 * Runs the whole app once for a person to look at rather than to assert on: it fails only if a
 * wait times out or a file operation throws. Output is the printed cell names and the saved
 * screenshot.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would: grants the storage permission, serves the pictures of the
 * folder -Dpictures=DIR (else a few that it writes) through the media store, launches
 * MainActivity, prints what the grid shows and saves the screen as target/screen.png.
 * Run: mvn test -Dtest=StartApp [-Dpictures=DIR]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : GalleryTest() {
    @Test
    fun start() {
        val pictures = System.getProperty("pictures")
        if (pictures != null) {
            // Copies only the directory's top-level files, and each one straight into Pictures.
            // listFiles() gives null, and so throws here, when the property does not name a
            // readable directory. copyTo throws if the target file already exists.
            File(pictures).listFiles()!!.filter { it.isFile }
                .forEach { it.copyTo(File(Environment.getExternalStorageDirectory(), "Pictures/${it.name}")) }
        } else {
            listOf("red.png", "green.png", "blue.png", "sunset.png").forEach { addMedia("Pictures", it) }
        }

        val main = startMain().get()
        waitFor("the grid") { main.grid().childCount > 0 }
        // The cell holders are collected once, after the first layout, and polled until each has a
        // drawable.
        val cells = (0 until main.grid().childCount).map { main.grid().getChildAt(it).tag as ImageGridViewAdapter.ViewHolder }
        waitFor("the pictures") { cells.all { it.image.drawable != null } }

        cells.forEachIndexed { position, cell -> println("grid cell $position: ${cell.uri.name}") }
        val screen = main.window.decorView
        // Sized to the decor view, so the saved picture covers the whole window.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap)) // starts Glide's cross-fades, which end a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Drawn again after the one-second advance, so the saved image shows the pictures after
        // their fade has ended.
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved as target/screen.png")
    }
}
