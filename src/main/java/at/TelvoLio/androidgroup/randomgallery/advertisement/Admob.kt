/*
 * Builds a banner ad view, waits on the main thread until the ad SDK reports whether the ad
 * loaded, and adds the view to the given container only when it did. addAdmobAdListener turns the
 * SDK's load callbacks into a suspending Int result that loadBanner checks. Clicks on the ad are
 * passed on to registerAdvertisementWasClicked.
 */
package at.TelvoLio.androidgroup.randomgallery.advertisement

import android.widget.FrameLayout
import at.TelvoLio.androidgroup.randomgallery.BuildConfig
import at.TelvoLio.androidgroup.randomgallery.util.GlobalState
import at.TelvoLio.androidgroup.randomgallery.util.registerAdvertisementWasClicked
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * addAdmobAdListener resumes with one of these two codes. loadBanner checks only for the success
 * code, so any other value counts as a failure.
 */
private const val BANNER_LOADED_SUCCESSFULLY = 0
private const val BANNER_LOADING_FAILED = 1

suspend fun loadBanner(adView: FrameLayout): Boolean {
    //Creating the AdView
    MobileAds.initialize(GlobalState.getAppContext())
    val mAdView = AdView(GlobalState.getAppContext())
    mAdView.adSize = AdSize.SMART_BANNER
    mAdView.adUnitId = BuildConfig.ADMOB_BANNER_UNIT_ID

    //Switching to the main thread for loading the AdMob AdView
    return withContext(Dispatchers.Main) {
        // Suspends until a load callback fires. An exception thrown while the listener is set up
        // is rethrown here instead of turning into false.
        val result = addAdmobAdListener(mAdView)
        val loaded = result == BANNER_LOADED_SUCCESSFULLY
        if (loaded)
            adView.addView(mAdView)

        loaded
    }
}

private suspend fun addAdmobAdListener(mAdView: AdView) : Int = suspendCoroutine { continuation ->
    val resumed = AtomicBoolean()
    // Returns true only on its first call, because getAndSet flips the flag. Only the first
    // callback or catch resumes the continuation, since a second resume throws
    // IllegalStateException.
    val notResumed = { !resumed.getAndSet(true) }
    try {
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (notResumed())
                    continuation.resume(BANNER_LOADED_SUCCESSFULLY)
            }
            override fun onAdFailedToLoad(error: LoadAdError) {
                if (notResumed())
                    continuation.resume(BANNER_LOADING_FAILED)
            }
            override fun onAdOpened() {}
            // Clicks come after the coroutine has already resumed, so this handler never touches
            // the continuation.
            override fun onAdClicked() {
                registerAdvertisementWasClicked()
            }
            override fun onAdClosed() {}
            override fun onAdImpression() {}
        }
        //Trying to load the AdMob banner
        val adRequest = AdRequest.Builder().build()
        // loadAd only starts the request. The function stays suspended until onAdLoaded or
        // onAdFailedToLoad fires.
        mAdView.loadAd(adRequest)
    } catch (e: Exception) {
        if (notResumed())
            continuation.resumeWithException(e)
    }
}
