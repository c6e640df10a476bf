/*
 * Keeps at most one loaded interstitial for an ad unit id and hands it out once. The ad, the
 * fetching flag and the preload time are guarded by lockAd. A dismissed or failed show posts a
 * reload to the handler, and showing is rate-limited by the last-show time shared with the
 * app-open helper.
 */
package com.evsalia.wild.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdUnit {

    private final Handler handler;
    private final Context context;
    private final String adUnitId;
    private final FullScreenContentCallback fullScreenContentCallback;
    private InterstitialAd interstitial;
    private boolean fetching;
    private long lastPreloadTime;
    private final Object lockAd = new Object();
    private boolean personalized;

    public AdUnit(Handler handler, Context context, boolean personalized, String adUnitIdSuffix) {
        this.handler = handler;
        this.context = context;
        this.personalized = personalized;

        adUnitId = "ca-app-pub-" + Ads.PUBLISHER_ID + "/" + adUnitIdSuffix;

        // Set 60 seconds back so the first preloadAd clears the 45-second throttle.
        lastPreloadTime = System.currentTimeMillis() - 60000;
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                requestReload();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                requestReload();
            }
        };
    }

    /**
     * preloadAd runs later on the handler's thread; any throwable it raises is logged instead of
     * propagating into the handler.
     */
    private boolean requestReload() {
        return handler.post(() -> {
            try {
                preloadAd();
            } catch (Throwable t) {
                Log.w("AdHelper", t);
            }
        });
    }

    /**
     * The ad is taken and the field cleared under the lock, so one loaded ad is shown at most
     * once; returns false when nothing is loaded.
     */
    private boolean showInterstitial(Activity activity) {
        requestReload();
        InterstitialAd ad;
        synchronized (lockAd) {
            ad = interstitial;
            interstitial = null;
        }
        boolean ret = false;
        if (ad != null) {
            ret = true;
            ad.setFullScreenContentCallback(fullScreenContentCallback);
            ad.show(activity);
        }
        return ret;
    }

    public void preloadAd() {
        boolean ok = false;
        synchronized (lockAd) {
            long time = System.currentTimeMillis();
            // A load starts when more than 45 s passed since the last one, or when nothing is
            // loaded or loading; e.g. a call 10 s after a pending load is skipped, but one at 50 s
            // starts another load even if the first is still pending.
            ok = time - lastPreloadTime > 45000 || (interstitial == null && !fetching);
            if (ok) {
                lastPreloadTime = time;
                fetching = true;
                InterstitialAd.load(context, adUnitId, AdHelperKt.createRequest(personalized), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        synchronized (lockAd) {
                            fetching = false;
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        synchronized (lockAd) {
                            fetching = false;
                            interstitial = ad;
                        }
                    }
                });
            }
        }
    }

    public void tryShow(Activity activity) {
        long curTime = System.currentTimeMillis();
        // The timestamp moves only when an ad was actually shown, so a not-ready attempt does not
        // delay the next one.
        if (curTime - AdHelperKt.lastShowTime > 60000) {
            if (showInterstitial(activity)) {
                AdHelperKt.lastShowTime = curTime;
            } else {
                Log.d("AdHelper", "Ad not ready");
            }
        }
    }

    public void updatePersonalized(boolean personalized) {
        synchronized (lockAd) {
            this.personalized = personalized;
        }
    }
}
