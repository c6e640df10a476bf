/*
 * Facade the app calls for ads, consent and the remove-ads purchase. create must run first: it
 * builds the consent helper on a main-looper handler and the purchase helper from it; until then
 * every getter returns false and every other method does nothing. Both references are written and
 * read under monitor.
 */
package com.evsalia.wild.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evsalia.wild.ads.consent.AdConsent;
import com.evsalia.wild.ads.consent.AdConsentHelper;
import com.evsalia.wild.ads.iap.RemoveAdsIap;

public final class WildAdsHelper {

    private final Object monitor = new Object();

    private AdConsentHelper adConsentHelper;
    private RemoveAdsIap removeAdsIap;

    private AdConsentHelper getSync() {
        synchronized (monitor) {
            return adConsentHelper;
        }
    }

    private RemoveAdsIap getSyncIap() {
        synchronized (monitor) {
            return removeAdsIap;
        }
    }

    public WildAdsHelper() {
    }

    public void create(Activity activity) {
        synchronized (monitor) {
            // A Handler on the main looper runs anything posted to it on the main thread.
            adConsentHelper = AdConsent.INSTANCE.getHelper(new Handler(Looper.getMainLooper()), activity);
            removeAdsIap = new RemoveAdsIap(activity, adConsentHelper);
        }
        // tryEarlyInit runs after the lock is released, so the monitor is not held during it.
        AdConsentHelper adConsentHelper = this.adConsentHelper;
        if (adConsentHelper != null) {
            adConsentHelper.tryEarlyInit();
        }
    }

    public boolean getActive() {
        AdConsentHelper sync = getSync();
        return sync != null && sync.getActive();
    }

    public boolean getIsIapPending() {
        RemoveAdsIap sync = getSyncIap();
        return sync != null && sync.isPending();
    }

    public boolean getShouldShowConsent() {
        AdConsentHelper sync = getSync();
        return sync != null && sync.getShouldShowConsent();
    }

    /**
     * Only the purchase helper is released; the consent helper is left as is.
     */
    public void release() {
        RemoveAdsIap sync = getSyncIap();
        if (sync != null) {
            sync.release();
        }
    }

    public void resetConsent() {
        AdConsentHelper sync = getSync();
        if (sync != null) {
            sync.resetConsent();
        }
    }

    public void resume() {
        RemoveAdsIap sync = getSyncIap();
        if (sync != null) {
            sync.onResume();
        }
    }

    public void showPrivacyPolicy(Activity activity) {
        AdConsentHelper sync = getSync();
        if (sync != null) {
            sync.showPrivacyPolicy(activity);
        }
    }

    public void start(Activity activity) {
        AdConsentHelper sync = getSync();
        if (sync != null) {
            sync.start(activity);
        }
    }

    /**
     * The action is handed to runWithAds; when invoked with an AdHelper it calls triggerMain for
     * this activity.
     */
    public void triggerAdsMain(Activity activity) {
        AdConsentHelper sync = getSync();
        if (sync != null) {
            sync.runWithAds(new TriggerMainAdAction(activity));
        }
    }

    /**
     * Same path as triggerAdsMain, with an action that calls triggerOpen.
     */
    public void triggerAdsOpen(final Activity activity) {
        AdConsentHelper sync = getSync();
        if (sync != null) {
            sync.runWithAds(new TriggerOpenAdAction(activity));
        }
    }

    public void triggerRemoveAds() {
        RemoveAdsIap sync = getSyncIap();
        if (sync != null) {
            sync.dispatchOnButtonClick();
        }
    }
}
