/*
 * Loads and shows one h object at a time, with limits on how often. Preloads happen at most once
 * every 10 seconds per instance, and shows at most once every 60 seconds across all instances.
 * tryShowAds posts timeForAd to the UI thread, and timeForAd calls showInterstitial once the
 * 60-second gap has passed. After a show, and when the ad closes, a new preload is requested.
 * lockAd guards interstitial and lastPreloadTime.
 */
package com.evsalia.wild;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;

class AdHelper {
    private static final String TAG = "AdHelper";

    private static final String adAppId = "ca-app-pub-0000000000000000~0000000000";

    private static final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    private final Activity activity;
    private final boolean personalized;

    // Ads-related
    private final Object lockAd = new Object();
    private h interstitial;
    /**
     * Starts 10000 ms in the past, so the first preloadAd passes the strict 10000 check once at
     * least 1 ms has passed.
     */
    private long lastPreloadTime = System.currentTimeMillis() - 10000;
    /**
     * Static and shared by all instances. It starts 60000 ms back, so the first show is allowed
     * almost at once.
     */
    private static long lastTime = System.currentTimeMillis() - 60000;

    AdHelper(Activity activity, boolean personalized) {
        this.activity = activity;
        this.personalized = personalized;
    }

    /**
     * Non-personalized requests attach the AdMob "npa"=1 extra through AdMobAdapter. Personalized
     * requests use an empty builder.
     */
    private c_2 createRequest() {
        c_2.a b;
        if(personalized)
            b = new c_2.a();
        else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            b = new c_2.a()
                    .a(AdMobAdapter.class, extras);
        }
        return b.a();
    }

    private void preloadAd() {
        synchronized (lockAd) {
            long now = System.currentTimeMillis();
            // A call within 10 seconds keeps the current object. For example, after a preload at
            // t=0, a forced preload at t=5000 changes nothing.
            if (now - lastPreloadTime > 10000) {
                lastPreloadTime = now;
                interstitial = new h(activity);
                interstitial.a(adUnitId);
                interstitial.a(adListener);

                interstitial.a(createRequest());

            }
        }
    }

    private boolean showInterstitial() {
        // The field is copied under the lock, and the h methods are then called on the local copy
        // outside it.
        h interstitial;
        synchronized (lockAd) {
            interstitial = this.interstitial;
        }

        if (interstitial != null) {
            // Show the ad only when it is already loaded, without waiting for it
            if (!interstitial.a()) {
                // force preload
                preloadAd();

                synchronized (lockAd) {
                    interstitial = this.interstitial;
                }
                // A forced preload may have just replaced the object with one whose a() is still
                // false, so this returns false and the next call tries again.
                if(!interstitial.a())
                    return false;
            }

            interstitial.b();
            // This preload may be skipped by the 10-second limit. The close listener then requests
            // another.
            preloadAd();
            return true;
        } else {
            return false;
        }
    }

    /**
     * lastTime moves only after a successful show, so a failed attempt can be retried on the next
     * call without a 60-second wait.
     */
    private void timeForAd() {
        long now = System.currentTimeMillis();
        if (now - lastTime > 60000) {
            if (showInterstitial()) {
                lastTime = now;
            }
        }
    }

    /**
     * If the activity has not been resumed yet, the first preload is left to onResume.
     */
    void initAds(boolean isResumed) {
        i.a(activity, adAppId);
        if(isResumed)
            preloadAd();
    }

    void onResume() {
        preloadAd();
    }

    /**
     * Posts a new preload to the UI thread when the ad closes. Any Throwable is logged instead of
     * being thrown.
     */
    private final a_2 adListener = new a_2() {
        @Override
        public void onAdClosed() {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            preloadAd();
                        } catch (Throwable t) {
                            Log.w(TAG, t);
                        }
                    }
                });
            } catch (Throwable t) {
                Log.w(TAG, t);
            }
        }
    };

    /**
     * Moves the timing check to the UI thread. Failures from posting or running it are logged
     * only.
     */
    void tryShowAds() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        timeForAd();
                    } catch (Throwable t) {
                        Log.w(TAG, t);
                    }
                }
            });
        }
        catch(Throwable t) {
            Log.w(TAG, t);
        }
    }

}
