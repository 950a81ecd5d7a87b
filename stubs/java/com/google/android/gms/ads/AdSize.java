// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, legacy API), which is not
// available to this build. Sizes are in dp, as in the SDK.
package com.google.android.gms.ads;

public final class AdSize {
    /** The size asked for when the screen can't be measured. */
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
