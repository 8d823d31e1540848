/*
 * Tests of what the user can do with selected grid cells (delete, hide, share) and of the ad area
 * for non-premium, clicked-today and premium starts. Each selection test starts the grid with five
 * pictures, checks two cells through the GridView's choice state and runs a menu item of
 * selectMode. For delete, the test plays the system's part: it reads the IntentSender request that
 * the app started, deletes or keeps the files, and answers with an activity result. Outcomes are
 * checked in three places: the snackbar, the database through stored, and the grid.
 */
package at.TelvoLio.androidgroup.randomgallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import at.TelvoLio.androidgroup.randomgallery.activities.MainActivity
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper
import at.TelvoLio.androidgroup.randomgallery.util.InAppPurchase
import at.TelvoLio.androidgroup.randomgallery.util.advertisementClickedToday
import at.TelvoLio.androidgroup.randomgallery.util.registerAdvertisementWasClicked
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class GridActionsTest : GalleryTest() {
    /**
     * Five distinct names give five stored rows, which the delete test counts down from: 5 − 2 =
     * 3.
     */
    private val pictures = Array(5) { "p$it.png" }

    /** Long-press selection of two grid cells that show different images. */
    private fun MainActivity.selectTwo(): List<UriWrapper> {
        // The same image can fill several cells, so positions are deduplicated by uri before the
        // first two are kept. With fewer than two distinct images, fewer cells are selected.
        val positions = (0 until grid().count).distinctBy { gridAdapter.getItem(it).uri }.take(2)
        positions.forEach { grid().setItemChecked(it, true) }
        return positions.map { gridAdapter.getItem(it) }
    }

    private fun MainActivity.choose(itemId: Int) {
        // Runs the menu item as if it were tapped. The idle runs the work it posted.
        selectMode.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /**
     * Gives null while no snackbar is shown, so a waitFor on it keeps polling instead of throwing.
     */
    private fun snackbarText(main: MainActivity) =
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun deletingTwoSelectedImagesRemovesThemAndSaysSo() {
        val main = startWith(*pictures)
        val selected = main.selectTwo()
        main.choose(R.id.topbar_action_delete)

        // the system asks the user; confirmed, it deletes them and answers OK
        val request = shadowOf(main).lastIntentSenderRequest
        // Deleting through the resolver reaches MediaStoreStandIn.delete, which removes the files
        // and sends a change notification for the uri, before the OK result is delivered.
        selected.forEach { main.contentResolver.delete(it.uri, null, null) }
        shadowOf(main).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        waitFor("the message") { snackbarText(main) == "2 images deleted" }
        val gone = selected.map { it.uri }.toSet()
        assertTrue(stored().none { it.uri in gone })
        assertEquals(3, stored().size)
        // Shown cells are taken to be non-empty here. A null cell would throw rather than pass.
        assertTrue(main.shown().none { it!!.uri in gone })
    }

    @Test
    fun refusedDeleteKeepsTheImages() {
        val main = startWith(*pictures)
        main.selectTwo()
        main.choose(R.id.topbar_action_delete)

        // Nothing is deleted before the cancel, so all five rows must survive.
        shadowOf(main).callOnActivityResult(shadowOf(main).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        waitFor("the message") { snackbarText(main) == main.getString(R.string.delete_message_failed) }
        assertEquals(5, stored().size)
    }

    @Test
    fun hidingTwoSelectedImagesTakesThemToTheHiddenMode() {
        val main = startWith(*pictures)
        val hidden = main.selectTwo().map { it.name }.toSet()
        main.choose(R.id.topbar_action_hide)

        // Waits for both the database flags and the grid, since either can lag behind the other.
        waitFor("the hidden images to leave") { stored().count { it.isHidden } == 2 && main.shownNames().none { it in hidden } }
        assertEquals(hidden, stored().filter { it.isHidden }.map { it.name }.toSet())
        // Switching to the hidden mode must then show exactly the two names that were hidden.
        BottomAppBar.changeState(main, BottomState.HIDDEN)
        waitFor("the hidden mode") { main.shownNames() == hidden }
    }

    @Test
    fun sharingTwoSendsBothUris() {
        val main = startWith(*pictures)
        val selected = main.selectTwo()
        main.choose(R.id.topbar_action_share)

        // The started activity is a chooser that carries the share intent in EXTRA_INTENT. The
        // typed getParcelableExtra overloads need API 33 or higher.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Compared as lists, so the uris must also come in selection order, that is, ascending
        // grid position.
        assertEquals(selected.map { it.uri }, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun nonPremiumStartShowsTheAdmobBannerAndRecordsAClick() {
        val main = startMain().get()
        val ads = main.findViewById<FrameLayout>(R.id.adView)
        waitFor("the banner") { ads.childCount > 0 }
        val banner = ads.getChildAt(0) as AdView

        // The check is made before the click, so the click alone turns it true.
        assertFalse(advertisementClickedToday())
        // The click goes to the AdView's first child, the banner's content, not to the AdView
        // itself.
        banner.getChildAt(0).performClick()
        assertTrue(advertisementClickedToday())
    }

    @Test
    fun afterAClickTodayTheUnityBannerLoadsAndOneInterstitialShows() {
        // Recorded before the activity is built, so the activity sees the click already at
        // startup.
        registerAdvertisementWasClicked()
        val main = startMain().get()
        val ads = main.findViewById<FrameLayout>(R.id.adView)
        waitFor("the Unity banner") { ads.childCount > 0 }
        assertFalse(ads.getChildAt(0) is AdView)
        assertEquals("", main.findViewById<TextView>(R.id.txt_please_buy_pro_version).text.toString())

        val bar = main.findViewById<BottomNavigationView>(R.id.act_main_toolbar)
        // One switch away from random mode and one back must produce exactly one "show
        // interstitial" log, not one per switch.
        bar.selectedItemId = R.id.topbar_action_favourite
        bar.selectedItemId = R.id.standard_random_mode
        assertEquals(1, ShadowLog.getLogsForTag("UnityAds").count { it.msg == "show interstitial" })
    }

    @Test
    fun premiumHidesTheAds() {
        // Set before the activity is built, so the layout is checked in its premium state from the
        // start.
        InAppPurchase.setPremiumVersion(true)
        val main = startMain().get()
        assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.txt_please_buy_pro_version).visibility)
        val bar = main.findViewById<BottomNavigationView>(R.id.act_main_toolbar)
        assertEquals(2, bar.labelVisibilityMode)

        bar.selectedItemId = R.id.topbar_action_favourite
        // Gives background ad work 400 ms to show up, and then checks that none did. This proves
        // only that nothing arrived within that time.
        Thread.sleep(400)
        idle()
        assertEquals(0, main.findViewById<FrameLayout>(R.id.adView).childCount)
        assertTrue(ShadowLog.getLogsForTag("UnityAds").isEmpty())
    }
}
