// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdView, written for this project
// (not the vendor's code). loadAd checks the ad unit id and, if valid, shows a plain "Ad"
// placeholder and reports loaded/impression to the listener; otherwise reports a load failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, the request is ignored and nothing is fetched, so only the format of the
     * unit id decides success.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = adUnitId;
            if (id == null || !id.matches("ca-app-pub-\\d+/\\d+")) {
                AdListener failed = adListener;
                if (failed != null) {
                    failed.onAdFailedToLoad(new LoadAdError(1, "invalid ad unit id"));
                }
                return;
            }
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xE0));
            // The height is fixed at 50 dp (density 2.0 gives 100 px), and the ad size set above,
            // which the SDK would use, is ignored.
            int height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
            placeholder.setOnClickListener(v -> {
                AdListener clicked = adListener;
                if (clicked != null) {
                    clicked.onAdClicked();
                    clicked.onAdOpened();
                }
            });
            removeAllViews();
            addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            AdListener loaded = adListener;
            if (loaded != null) {
                loaded.onAdLoaded();
                loaded.onAdImpression();
            }
        });
    }
}
