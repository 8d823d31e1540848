/*
 * Starts the ad service if it is not running yet, then loads a banner, puts it into the given
 * container and clears the text field. Each SDK callback API is wrapped in suspendCoroutine so the
 * steps run in order: initialization must succeed before the banner is requested, and the view is
 * changed on the main thread. A failed initialization, or a banner error that resumes with null,
 * ends loadBanner without changing the layout.
 */
package at.TelvoLio.androidgroup.randomgallery.advertisement

import android.app.Activity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.TextView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import com.unity3d.services.banners.view.BannerPosition
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val unityGameID = "YOUR_UNITY_GAME_ID"
private const val testMode = false

suspend fun loadBanner(myActivity: Activity, adView: FrameLayout,
                                     txtPleaseBuyProVersion: TextView) {
    //Initializing the service if not done so yet
    if (!UnityAds.isInitialized()) {
        // If this resumes with false, the function returns before any banner is requested.
        val initializationResult = initializeUnityAds(myActivity)
        if (!initializationResult)
            return
    }

    //Creating the load banner event
    val view = loadUnityBanner(myActivity)

    //Removing the "please buy pro version" text and inserting the banner
    if (view != null)
        // Only a non-null view gets here. Android views must be changed on the UI thread, so this
        // block runs on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            //Removing the old banner
            (view.parent as? ViewManager)?.removeView(view)

            //Inserting the new banner
            adView.addView(view)
            txtPleaseBuyProVersion.text = ""
        }
}


private suspend fun initializeUnityAds(myActivity: Activity) : Boolean = suspendCoroutine { continuation ->
    val resumed = AtomicBoolean()
    // Flips on the first call, so the first callback or catch to fire resumes the continuation and
    // every later one is ignored.
    val notResumed = { !resumed.getAndSet(true) }
    try {
        UnityAds.initialize(myActivity, unityGameID, object: IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {
                // The first ready event resumes with true, but only after isInitialized confirms
                // that initialization finished.
                if (UnityAds.isInitialized() && notResumed())
                    continuation.resume(true)
            }
            override fun onUnityAdsStart(placementId: String) {}
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                // Only INITIALIZE_FAILED resumes with false. Other error kinds leave the coroutine
                // suspended.
                if (unityAdsError == UnityAds.UnityAdsError.INITIALIZE_FAILED && notResumed())
                    continuation.resume(false)
            }
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
        }, testMode)
    } catch (e: Exception) {
        if (notResumed())
            continuation.resumeWithException(e)
    }
}

private suspend fun loadUnityBanner(myActivity: Activity) : View? = suspendCoroutine { continuation ->
    val resumed = AtomicBoolean()
    val notResumed = { !resumed.getAndSet(true) }
    try {
        //Setting event listener
        UnityBanners.setBannerListener(object : IUnityBannerListener {
            // A loaded view resumes the call with the view, an error with null. The other banner
            // events leave it waiting.
            override fun onUnityBannerLoaded(placementId: String, view: View) {
                if (notResumed())
                    continuation.resume(view)
            }
            override fun onUnityBannerUnloaded(placementId: String) {}
            override fun onUnityBannerShow(placementId: String) {}
            override fun onUnityBannerClick(placementId: String) {}
            override fun onUnityBannerHide(placementId: String) {}
            override fun onUnityBannerError(message: String) {
                if (notResumed())
                    continuation.resume(null)
            }
        })

        //Loading banner
        UnityBanners.setBannerPosition(BannerPosition.CENTER)
        // Requests the "MainBanner" placement. The result comes back through the listener set
        // above, which must be registered before this call.
        UnityBanners.loadBanner(myActivity, "MainBanner")
    } catch (e: Exception) {
        // An exception thrown directly by the SDK calls is rethrown at the suspension point in
        // loadBanner.
        if (notResumed())
            continuation.resumeWithException(e)
    }
}
