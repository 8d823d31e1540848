/*
 * Tests of SettingsActivity and its effects on the main screen. Each test builds a fresh settings
 * screen, clicks its views and then checks UserSettings, AppCompatDelegate, BottomAppBar's state
 * or the database. Some tests then build a MainActivity, optionally from the intent the settings
 * screen started, to see the change in the grid. Because setUpDevice turns every switch off
 * beforehand, each test can assume a known starting value.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.activities.SettingsActivity
import at.TelvoLio.androidgroup.randomgallery.databinding.FolderSelectListElementBinding
import at.TelvoLio.androidgroup.randomgallery.db.ImageDatabase
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.util.InAppPurchase
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : GalleryTest() {
    /**
     * Each call builds a new activity, so a test that changes premium state sees the change only
     * on a screen built afterwards.
     */
    private fun settings(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun SettingsActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits on count, meaning adapter items, and not on laid-out children. The optional intent
     * lets a restart intent from settings be replayed.
     */
    private fun grid(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { main ->
            waitFor("the grid") { main.grid().count > 0 }
        }

    @Test
    fun optionsItemOpensTheSettings() {
        val main = startMain().get()
        main.findViewById<BottomNavigationView>(R.id.act_main_toolbar).selectedItemId = R.id.bottom_app_bar_context_menu
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun darkModeSwitchesTheNightMode() {
        // setUpDevice left the night mode off, so a single click must turn it on both in
        // AppCompatDelegate and in the stored setting.
        settings().click(R.id.btn_darkmode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(UserSettings.darkmode_enabled.value)
    }

    @Test
    fun eachVideoAndSwipeSwitchIsStored() {
        val settings = settings()
        for ((id, setting) in listOf(R.id.autoplay_video to UserSettings.autoplay_video,
                R.id.loop_video to UserSettings.loop_video, R.id.fullscreen_swipe_directions to UserSettings.fullscreen_swipe_inverted)) {
            // Every switch starts off, so one click turns it on and a second turns it off. Each
            // pair leaves its setting off, so the pairs do not affect each other.
            settings.click(id)
            assertTrue(setting.value)
            settings.click(id)
            assertFalse(setting.value)
        }
    }

    @Test
    fun untickedFolderLeavesTheRandomGrid() {
        addMedia("DCIM/Camera", "beach.png")
        addMedia("Pictures/Saved", "meme.png")
        syncMediaStore()
        val folders = settings().findViewById<LinearLayout>(R.id.list_view_select_folders)
        // Two folders are expected, one for each parent directory that addMedia wrote into.
        waitFor("the folders") { folders.childCount == 2 }
        val rows = (0 until 2).map { FolderSelectListElementBinding.bind(folders.getChildAt(it)) }
        // Unticks only the row whose text ends with the second folder's path.
        rows.single { it.dummyTxtView.text.endsWith("Pictures/Saved") }.groupChkBox.performClick()

        waitFor("the sync") { stored().single { it.name == "meme.png" }.pathSelected.not() }
        val main = grid()
        waitFor("the grid without the folder") { main.shownNames() == setOf("beach.png") }
        val selected = runBlocking { ImageDatabase.getInstance().getImageDao().getImagePaths() }
            .associate { it.path.removePrefix("${Environment.getExternalStorageDirectory()}/") to it.selected }
        assertEquals(mapOf("DCIM/Camera" to true, "Pictures/Saved" to false), selected)
    }

    @Test
    fun hiddenButtonShowsTheHiddenPicturesOnTheMainScreen() {
        addMedia("DCIM", "secret.png")
        addMedia("DCIM", "beach.png")
        syncMediaStore()
        val secret = stored().single { it.name == "secret.png" }.uri
        // The call returns without waiting, hence the poll on the stored flag.
        ImageFetcher.refresh.hidden_async(secret, true)
        waitFor("the hidden flag") { stored().single { it.uri == secret }.isHidden }

        val settings = settings()
        settings.click(R.id.btn_hidden_images)
        assertEquals(BottomState.HIDDEN, BottomAppBar.getBottomState())
        // The hidden button both switches BottomAppBar to HIDDEN and starts MainActivity. That
        // started intent is what builds the grid checked below.
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(setOf("secret.png"), grid(restart).shownNames())
    }

    @Test
    fun premiumHidesTheBuyButtonOtherwiseItWaitsForTheStore() {
        val button = settings().findViewById<View>(R.id.btn_buy_premium_version)
        // Without premium, the button is shown but stays disabled in this test.
        assertEquals(View.VISIBLE, button.visibility)
        assertFalse(button.isEnabled)

        // Only the screen built after this call is checked. The first one is not read again.
        InAppPurchase.setPremiumVersion(true)
        val premium = settings()
        assertEquals(View.GONE, premium.findViewById<View>(R.id.btn_buy_premium_version).visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.txt_buy_premium_version).visibility)
    }
}
