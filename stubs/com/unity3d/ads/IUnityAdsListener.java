// Stand-in for the Unity Ads SDK interface com.unity3d.ads.IUnityAdsListener, written for this
// project (not the vendor's code). Callbacks for initialization and ad show events.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
}
