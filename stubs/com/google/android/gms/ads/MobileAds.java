// Stand-in for the AdMob SDK class com.google.android.gms.ads.MobileAds, written for this project
// (not the vendor's code). initialize does nothing visible.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up in the stand-in.
    }
}
