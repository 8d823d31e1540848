// Stand-in for the Unity Ads SDK class com.unity3d.services.banners.UnityBanners, written for this
// project (not the vendor's code). loadBanner hands the listener a plain "Unity Ad" placeholder
// view once UnityAds is initialized, or reports an error otherwise.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    private static volatile IUnityBannerListener listener;
    private static volatile BannerPosition position;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition bannerPosition) {
        // The position is stored but never applied to the view, while the SDK places the banner by
        // it.
        position = bannerPosition;
    }

    public static void loadBanner(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IUnityBannerListener current = listener;
            if (!UnityAds.isInitialized()) {
                if (current != null) {
                    current.onUnityBannerError("not initialized");
                }
                return;
            }
            // A fixed 50 dp placeholder stands in for the banner the SDK would fetch.
            TextView placeholder = new TextView(activity);
            placeholder.setText("Unity Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.rgb(0xAD, 0xD8, 0xE6));
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
            placeholder.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            placeholder.setOnClickListener(v -> {
                IUnityBannerListener clicked = listener;
                if (clicked != null) {
                    clicked.onUnityBannerClick(placementId);
                }
            });
            if (current != null) {
                current.onUnityBannerLoaded(placementId, placeholder);
                current.onUnityBannerShow(placementId);
            }
        });
    }
}
