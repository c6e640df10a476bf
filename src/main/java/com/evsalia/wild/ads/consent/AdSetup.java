/*
 * Owns the AdHelper and decides when to create or update it. Starts come in two strengths. A weak
 * start, from a stored or fallback status, takes effect only until a strong start, from a real
 * consent answer, has happened. Every start first checks the stored on/off flag and resets instead
 * when ads are off; reset clears both the strength flag and the helper.
 */
package com.evsalia.wild.ads.consent;

import android.content.Context;
import android.os.Handler;

import com.evsalia.wild.ads.AdHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AdSetup {
    private final Context context;
    private final Handler handler;
    private final AdConsentPreferences preferences;
    private boolean isStrong;
    private AdHelper adHelper;

    public final void initStrong(boolean areAdsPersonalized) {
        this.isStrong = true;
        this.init(areAdsPersonalized);
    }

    public final void initWeak(boolean areAdsPersonalized) {
        if (!this.isStrong) {
            this.init(areAdsPersonalized);
        }

    }

    private final boolean inactiveCheck() {
        boolean inactive = !this.preferences.isActive();
        if (inactive) {
            this.reset();
        }

        return inactive;
    }

    /**
     * An existing helper is updated in place rather than rebuilt. For example, a weak
     * non-personalized start followed by a strong personalized one switches the same helper to
     * personalized mode.
     */
    private final void init(boolean areAdsPersonalized) {
        if (!this.inactiveCheck()) {
            AdHelper existing = this.adHelper;
            if (existing != null) {
                existing.updatePersonalized(areAdsPersonalized);
            } else {
                this.adHelper = new AdHelper(this.handler, this.context, areAdsPersonalized);
                this.adHelper.initAds();
            }
        }

    }

    public final void reset() {
        this.isStrong = false;
        this.adHelper = null;
    }

    public final AdHelper getAdHelper() {
        return this.adHelper;
    }

    public AdSetup(Context context, Handler handler, AdConsentPreferences preferences) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.context = context;
        this.handler = handler;
        this.preferences = preferences;
    }
}
