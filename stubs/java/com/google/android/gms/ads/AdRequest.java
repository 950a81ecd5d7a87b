// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, legacy API), which is not
// available to this build. It carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
