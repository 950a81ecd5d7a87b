// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, legacy API), which is not
// available to this build. Nothing is initialized or sent.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {}

    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
