/*
 * Binds each boolean UserSettings entry to a switch, lists the stored folders with a checkbox
 * each, and runs the premium purchase button. Changes are written at once. A folder change also
 * reruns ImageFetcher.synchronize, because only that recomputes each image's pathSelected flag
 * from the folder table. The billing client is connected in onCreate and shut down in onDestroy.
 */
package at.TelvoLio.androidgroup.randomgallery.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import at.TelvoLio.androidgroup.randomgallery.databinding.ActivitySettingsBinding
import at.TelvoLio.androidgroup.randomgallery.databinding.FolderSelectListElementBinding
import at.TelvoLio.androidgroup.randomgallery.db.ImageDatabase
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.util.InAppPurchase
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch

/**
 * Settings: dark mode, video and swipe options, the folders shown, the hidden mode and premium.
 */
class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding
    private val inAppPurchase = InAppPurchase()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        BottomAppBar.setUpBottomAppBar(this)

        bindSwitch(binding.btnDarkmode, UserSettings.darkmode_enabled)
        bindSwitch(binding.autoplayVideo, UserSettings.autoplay_video)
        bindSwitch(binding.loopVideo, UserSettings.loop_video)
        bindSwitch(binding.fullscreenSwipeDirections, UserSettings.fullscreen_swipe_inverted)
        // Switches the app into the hidden mode that ImageFetcher filters on.
        binding.btnHiddenImages.setOnClickListener { BottomAppBar.changeState(this, BottomState.HIDDEN) }
        showFolders()

        if (InAppPurchase.isPremiumUnlocked(this)) {
            binding.btnBuyPremiumVersion.visibility = View.GONE
            binding.txtBuyPremiumVersion.visibility = View.GONE
        } else {
            // Disabled until billing setup reports back, so a purchase cannot start on an unready
            // client.
            binding.btnBuyPremiumVersion.isEnabled = false
            binding.btnBuyPremiumVersion.setOnClickListener { inAppPurchase.initiatePurchase(this) }
            inAppPurchase.addInitializationFinishedCallback(object : InAppPurchase.inAppPurchaseInitializedCallback() {
                override fun inAppPurchaseSetupFinished() {
                    // The callback may arrive off the main thread, so the button is enabled on the
                    // UI thread.
                    runOnUiThread { binding.btnBuyPremiumVersion.isEnabled = true }
                }
            })
        }
        // Connected in both branches, also when premium is already unlocked.
        inAppPurchase.connectBillingClient(this)
    }

    private fun bindSwitch(switch: SwitchMaterial, setting: UserSettings.Setting<Boolean>) {
        // The switch is set before the listener is attached, so the initial value is not written
        // back.
        switch.isChecked = setting.value
        switch.setOnCheckedChangeListener { _, checked ->
            setting.value = checked
            // Identity comparison: only the dark mode entry needs applying on top of being stored.
            if (setting === UserSettings.darkmode_enabled) InAppPurchase.applyDarkMode()
        }
    }

    /**
     * One row for each stored folder; its box selects whether the random modes show its images.
     */
    private fun showFolders() = lifecycleScope.launch {
        val dao = ImageDatabase.getInstance().getImageDao()
        for (imagePath in dao.getImagePaths()) {
            // attachToRoot true adds each row to the list as it is inflated.
            val row = FolderSelectListElementBinding.inflate(layoutInflater, binding.listViewSelectFolders, true)
            row.dummyTxtView.text = imagePath.path
            row.groupChkBox.isChecked = imagePath.selected
            row.groupChkBox.setOnCheckedChangeListener { _, checked ->
                lifecycleScope.launch {
                    // The copy keeps the path key, so the folder's row is overwritten with the new
                    // selected flag.
                    dao.replacePath(imagePath.copy(selected = checked))
                    ImageFetcher.synchronize()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        BottomAppBar.resumeBottomAppBar(this)
    }

    override fun onDestroy() {
        // The billing client is shut down before the activity is torn down.
        inAppPurchase.shutdown()
        super.onDestroy()
    }
}
