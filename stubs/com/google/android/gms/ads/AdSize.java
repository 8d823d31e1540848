// Stand-in for the AdMob SDK class com.google.android.gms.ads.AdSize, written for this project
// (not the vendor's code). A small value holding a width and height; -1 means full width.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * SMART_BANNER has a fixed height of 50 here, whereas the SDK sizes it automatically.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
