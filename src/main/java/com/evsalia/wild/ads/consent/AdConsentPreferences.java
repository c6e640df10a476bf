/*
 * Stores two values in an app-private SharedPreferences file: the ads on/off flag, which defaults
 * to on, and the last consent status, kept as a small integer through the mapping in
 * AdConsentPreferencesKt.
 */
package com.evsalia.wild.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsalia.admobconsent.ConsentStatus;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdConsentPreferences {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private final SharedPreferences prefs;
    private static final String KEY_ACTIVE = "KEY_ACTIVE";
    private static final String KEY_SAVED_STATE = "KEY_SAVED_STATE";

    public final ConsentStatus getConsentStatus() {
        // A missing entry reads as 0, which maps to UNKNOWN, so a fresh install has no stored
        // consent.
        return AdConsentPreferencesKt.consentStatusFromInt(this.prefs.getInt(KEY_SAVED_STATE, 0));
    }

    public final void setConsentStatus(ConsentStatus value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // apply writes to disk asynchronously; reads made right afterwards already see the new
        // value in memory.
        this.prefs.edit().putInt(KEY_SAVED_STATE, AdConsentPreferencesKt.toIntId(value)).apply();
    }

    public final boolean isActive() {
        return this.prefs.getBoolean(KEY_ACTIVE, true);
    }

    public final void setActive(boolean value) {
        this.prefs.edit().putBoolean(KEY_ACTIVE, value).apply();
    }

    public AdConsentPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String packageName = context.getPackageName();
        // The file name is the package name plus ".AdConsentPreferences", which keeps it apart
        // from the app's other preference files.
        this.prefs = context.getSharedPreferences(packageName + "." + "AdConsentPreferences", Context.MODE_PRIVATE);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
