// Stand-in for the Unity Ads SDK interface com.unity3d.services.banners.IUnityBannerListener,
// written for this project (not the vendor's code). Callbacks for banner events.
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {
    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerUnloaded(String placementId);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerHide(String placementId);

    void onUnityBannerError(String message);
}
