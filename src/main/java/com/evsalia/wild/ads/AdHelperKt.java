/*
 * Holds ad helpers shared by both ad kinds: the request builder and the last-show timestamp that
 * spaces out every shown ad.
 */
package com.evsalia.wild.ads;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

import com.google.android.gms.ads.AdRequest;

import kotlin.jvm.functions.Function0;

public final class AdHelperKt {

    private static final String TAG = "AdHelper";

    /**
     * Starts 61 seconds in the past so the first show check, which needs more than 60000 ms
     * elapsed, passes at once.
     */
    static long lastShowTime = System.currentTimeMillis() - 61000;

    /**
     * Personalized requests use a plain builder; otherwise the extras bundle is attached for the
     * AdMob adapter.
     */
    public static final AdRequest createRequest(boolean personalized) {
        if (personalized) {
            return new AdRequest.Builder().build();
        } else {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
    }

    private static final void showIfTime(Function0<Boolean> action) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastShowTime > 60000) {
            if (action.invoke()) {
                lastShowTime = curTime;
            } else {
                Log.d(TAG, "Ad not ready");
            }
        }
    }
}
