// Stand-in for the Unity Ads SDK class com.unity3d.ads.UnityAds, written for this project
// (not the vendor's code). initialize marks the SDK initialized and the placements "interstitial"
// and "MainBanner" ready; show only logs and reports start/finish to the listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class UnityAds {
    public enum UnityAdsError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, SHOW_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static volatile boolean initialized;
    private static volatile IUnityAdsListener listener;
    private static final Set<String> readyPlacements = ConcurrentHashMap.newKeySet();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener,
                                  boolean testMode) {
        listener = adsListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty game id succeeds, with fixed placements and no server contact.
            if (gameId == null || gameId.isEmpty()) {
                if (adsListener != null) {
                    adsListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
                }
                return;
            }
            initialized = true;
            readyPlacements.add("interstitial");
            readyPlacements.add("MainBanner");
            if (adsListener != null) {
                adsListener.onUnityAdsReady("interstitial");
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return placementId != null && readyPlacements.contains(placementId);
    }

    /**
     * No ad is shown: start and a COMPLETED finish fire at once, whereas the SDK reports finish
     * only when the ad closes.
     */
    public static void show(Activity activity, String placementId) {
        if (!initialized || !isReady(placementId)) {
            return;
        }
        Log.i("UnityAds", "show " + placementId);
        IUnityAdsListener current = listener;
        if (current != null) {
            current.onUnityAdsStart(placementId);
            current.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
