// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, legacy API), which is
// not available to this build. Nothing is requested: isLoaded() is false unless a test marks it
// loaded (setLoadedForTest), and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {}

    public boolean isLoaded() {
        return loaded;
    }

    /** For tests only: an ad that has (or has not) arrived. */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }

    public void show() {}
}
