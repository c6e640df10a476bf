/*
 * Loads and shows one app-open ad at a time, remembering the screen orientation it was requested
 * for and when it arrived. Load results are posted to the handler, so fetching, appOpenAd and the
 * load time change on that handler's thread, and the other members read them without a lock. A
 * shown ad is dropped at once and a new load started; showing shares the 60-second spacing with
 * interstitials.
 */
package com.evsalia.wild.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalia.wild.misc.ResOrientationKt;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public final class AppOpenHelper {

    private final Handler handler;
    private final Context context;

    /**
     * Ad unit id of the ad.
     */
    private final String adUnitId;

    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    private long lastLoadedStartAdTime;

    private AppOpenAd appOpenAd = null;

    private boolean hasPortrait;

    private boolean fetching;

    private boolean personalized;

    public AppOpenHelper(Handler handler, Context context, boolean personalized) {
        this.handler = handler;
        this.context = context;

        this.personalized = personalized;
        adUnitId = "ca-app-pub-" + Ads.PUBLISHER_ID + "/" + Ads.UNIT_OPEN_ID;

        // One callback serves every load; both branches clear fetching, so a failed load does not
        // block the next preload.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                handler.post(() -> {
                    fetching = false;
                });
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                handler.post(() -> {
                    fetching = false;
                    appOpenAd = ad;
                    lastLoadedStartAdTime = System.currentTimeMillis();
                });
                super.onAdLoaded(ad);
            }
        };
        hasPortrait = true;
    }

    private final AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Check if ad exists and ready
     */
    private boolean isAdAvailable() {
        // An ad loaded for the other orientation, or older than three hours, counts as unavailable
        // and preload replaces it.
        return appOpenAd != null
                && hasPortrait == isScreenNowPortrait()
                && !isExpired();
    }

    private boolean isExpired() {
        // 3600000 * 3 is 10,800,000 ms; the absolute value also treats a clock set back by over
        // three hours as expired.
        return Math.abs(System.currentTimeMillis() - lastLoadedStartAdTime) > 3600000 * 3L;
    }

    private boolean isScreenNowPortrait() {
        return ResOrientationKt.isResOrientationPortraitOrUnknown(context);
    }

    /**
     * When no usable ad exists a load is started and false returned, so the caller logs it as not
     * ready.
     */
    private boolean showAdIfAvailable(Activity activity) {
        if (!isAdAvailable()) {
            preload();
            return false;
        }


        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
        // Clearing the field before preload makes isAdAvailable false, so preload requests the
        // next ad unless one is already loading.
        appOpenAd = null;
        preload();
        return true;
    }

    /**
     * Request an ad.
     */
    public void preload() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable() || fetching) {
            return;
        }

        // Orientation is recorded when the request is made, which is what isAdAvailable compares
        // against later.
        hasPortrait = isScreenNowPortrait();

        int orientation = hasPortrait
                ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;

        fetching = true;
        AppOpenAd.load(
                context, adUnitId, AdHelperKt.createRequest(personalized), orientation, loadCallback);
    }

    /**
     * Shows the ad if enough time has passed since the last one.
     */
    public void tryShow(Activity activity) {
        long curTime = System.currentTimeMillis();
        if (curTime - AdHelperKt.lastShowTime > 60000) {
            if (showAdIfAvailable(activity)) {
                AdHelperKt.lastShowTime = curTime;
            } else {
                Log.d("AdHelper", "Ad not ready");
            }
        }
    }

    public void updatePersonalized(boolean personalized) {
        this.personalized = personalized;
    }
}
