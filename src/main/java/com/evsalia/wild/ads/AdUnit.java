package com.evsalia.wild.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import f1.k_2;

import q1.a_2;
import q1.b_2;

/**
 * interstitial, fetching and personalized are guarded by lockAd.
 */
public final class AdUnit {

    private final Handler handler;
    private final Context context;
    private final String adUnitId;
    private final k_2 fullScreenContentCallback;
    private q1.a_2 interstitial;
    private boolean fetching;
    private long lastPreloadTime;
    private final Object lockAd = new Object();
    private boolean personalized;

    public AdUnit(Handler handler, Context context, boolean personalized, String adUnitIdSuffix) {
        this.handler = handler;
        this.context = context;
        this.personalized = personalized;

        adUnitId = "ca-app-pub-" + Ads.PUBLISHER_ID + "/" + adUnitIdSuffix;

        // Backdated 60 s so the first preloadAd passes the 45 s check.
        lastPreloadTime = System.currentTimeMillis() - 60000;
        fullScreenContentCallback = new k_2() {
            @Override
            public void onAdDismissedFullScreenContent() {
                requestReload();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(f1.a_2 adError) {
                requestReload();
            }
        };
    }

    /**
     * Runs on the handler's thread. Exceptions are logged, so a failed preload does not propagate
     * from the posted task.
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

    private boolean showInterstitial(Activity activity) {
        // Queues a refill whether or not an ad is available.
        requestReload();
        q1.a_2 ad;
        // Take and clear under the lock, so each loaded ad is shown at most once.
        synchronized (lockAd) {
            ad = interstitial;
            interstitial = null;
        }
        boolean ret = false;
        if (ad != null) {
            ret = true;
            ad.b(fullScreenContentCallback);
            ad.d(activity);
        }
        return ret;
    }

    public void preloadAd() {
        boolean ok = false;
        synchronized (lockAd) {
            long time = System.currentTimeMillis();
            // Fetches when more than 45 s have passed since the last request, even if an ad is
            // loaded or a fetch is running. It also fetches when the slot is empty and idle. For
            // example, an ad loaded at t=0 and a preload at t=50 s fetch again, and the new ad
            // replaces the old one on load.
            ok = time - lastPreloadTime > 45000 || (interstitial == null && !fetching);
            if (ok) {
                lastPreloadTime = time;
                fetching = true;
                q1.a_2.a(context, adUnitId, AdHelperKt.createRequest(personalized), new b_2() {
                    @Override
                    public void onAdFailedToLoad(f1.l_2 loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        synchronized (lockAd) {
                            fetching = false;
                        }
                    }

                    @Override
                    public void onAdLoaded(q1.a_2 ad) {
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
        // Time advances only when an ad was actually shown.
        if (curTime - AdHelperKt.lastShowTime > 60000) {
            if (showInterstitial(activity) == true) {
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
