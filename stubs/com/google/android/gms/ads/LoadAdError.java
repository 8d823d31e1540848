// Stand-in for the AdMob SDK class com.google.android.gms.ads.LoadAdError, written for this project
// (not the vendor's code). Holds the error code and message of a failed load.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
