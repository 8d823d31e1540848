/*
 * Robolectric tests of app start: media already on the device fills the grid, a refused storage
 * permission is explained and requested again, and the application raises Glide's memory category.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AppStartTest : GalleryTest() {

    @Test
    fun grantedStartShowsTheDevicesPicturesAndVideosInTheGrid() {
        addMedia("DCIM/Camera", "beach.png")
        addMedia("Movies", "party.mp4")
        syncMediaStore()

        val main = startMain().get()
        // The grid fills asynchronously after the first synchronization, so the test waits for
        // children.
        waitFor("the grid") { main.grid().childCount > 0 }

        val cells = (0 until main.grid().childCount).map { main.grid().getChildAt(it).tag as ImageGridViewAdapter.ViewHolder }
        // Every cell is filled even though only two files exist, because the random draw
        // reshuffles and repeats once all images were given.
        assertEquals(main.gridAdapter.numberOfColumns * main.gridAdapter.numberOfRows, cells.size)
        for (cell in cells) {
            assertTrue(cell.uri.name in setOf("beach.png", "party.mp4"))
            // A cell's play button shows exactly when its item is a video.
            assertEquals(cell.uri.isVideo, cell.videoPlayButton.visibility == View.VISIBLE)
        }
    }

    @Test
    fun refusedStartExplainsAndAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val firstRequest = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, firstRequest.requestedPermissions[0])

        // The system's answer is simulated by calling the result handler directly with a refusal.
        main.onRequestPermissionsResult(firstRequest.requestCode, firstRequest.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.permission_explanation), shadowOf(dialog).message)

        // Confirming the explanation must start a fresh permission request, checked by its
        // identity differing from the first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val secondRequest = shadowOf(main).lastRequestedPermission
        assertNotSame(firstRequest, secondRequest)
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, secondRequest.requestedPermissions[0])
    }

    @Test
    fun applicationRaisesGlidesMemoryCategoryAfterStart() {
        // Lets the main looper run five seconds of posted work so the delayed change takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val glide = Glide.get(RuntimeEnvironment.getApplication())
        // setMemoryCategory returns the previous category, so getting HIGH back proves the app had
        // set it.
        assertEquals(MemoryCategory.HIGH, glide.setMemoryCategory(MemoryCategory.NORMAL))
    }
}
