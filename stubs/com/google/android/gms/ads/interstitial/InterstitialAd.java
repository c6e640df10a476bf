package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (see StandInFullScreenAd).
 */
public final class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd(String adUnitId, AdRequest request) {
        super(adUnitId, request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Always delivers an ad, unlike Google Mobile Ads, where loading can fail.
        deliver(new InterstitialAd(adUnitId, request), callback);
    }
}
