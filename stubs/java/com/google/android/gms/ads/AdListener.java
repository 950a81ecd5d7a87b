// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, legacy API), which is not
// available to this build. No ad is ever loaded, so these callbacks are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdClosed() {}
}
