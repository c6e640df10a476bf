/*
 * Owns one interstitial unit and one app-open ad helper built from the same handler, context and
 * personalization flag, and starts the Mobile Ads SDK. Callers preload with initAds and onResume,
 * show ads through the two trigger methods, and push consent changes through updatePersonalized.
 */
package com.evsalia.wild.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class AdHelper {

    private final AppOpenHelper appOpenHelper;
    private final AdUnit unitMain;
    private final List<AdUnit> units;
    private boolean personalized;

	public AdHelper(Handler handler, final Context context, boolean personalized) {
        this.personalized = personalized;

        unitMain = new AdUnit(handler, context, personalized, Ads.UNIT_MAIN_ID);
        units = CollectionsKt.listOf(unitMain);

        appOpenHelper = new AppOpenHelper(handler, context, this.personalized);

        MobileAds.initialize(context, initializationStatus -> {
			Log.d("AdHelper", "Ads initialized");
		});
	}

	public void initAds() {
		appOpenHelper.preload();
		for (AdUnit unit : units)
			unit.preloadAd();
	}

	/**
	 * Only the interstitial units are preloaded here; each unit still applies its own 45-second
	 * throttle.
	 */
	public void onResume() {
		for (AdUnit unit : units) {
			unit.preloadAd();
		}
	}

	public void triggerMain(Activity activity) {
		unitMain.tryShow(activity);
	}

	public void triggerOpen(Activity activity) {
        appOpenHelper.tryShow(activity);
	}

    /**
     * Returns early when the flag is unchanged; otherwise the app-open helper only stores it for
     * its next load, while each unit is also asked to preload.
     */
    public void updatePersonalized(boolean personalized) {
        if (personalized == this.personalized)
            return;
        this.personalized = personalized;

        appOpenHelper.updatePersonalized(personalized);
        for (AdUnit unit : units) {
            unit.updatePersonalized(personalized);
            unit.preloadAd();
        }
    }
}
