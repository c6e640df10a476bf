/*
 * Converts consent statuses to and from the integers kept in preferences: 0 for UNKNOWN, 1 for
 * NON_PERSONALIZED, 2 for PERSONALIZED.
 */
package com.evsalia.wild.ads.consent;

import android.util.Log;

import com.evsalia.admobconsent.ConsentStatus;

public final class AdConsentPreferencesKt {
    private static final String TAG = "AdConsentPreferences";

    static final ConsentStatus consentStatusFromInt(int i) {
        ConsentStatus result;
        switch(i) {
        case 0:
            result = ConsentStatus.UNKNOWN;
            break;
        case 1:
            result = ConsentStatus.NON_PERSONALIZED;
            break;
        case 2:
            result = ConsentStatus.PERSONALIZED;
            break;
        // Any other stored value, for example 7, is logged and read as UNKNOWN instead of
        // throwing.
        default:
            Log.e(TAG, "unknown status int: " + i);
            result = ConsentStatus.UNKNOWN;
        }

        return result;
    }

    static final int toIntId(ConsentStatus status) {
        int result;
        switch(status) {
        case UNKNOWN:
            result = 0;
            break;
        case NON_PERSONALIZED:
            result = 1;
            break;
        case PERSONALIZED:
            result = 2;
            break;
        // Reached only for a constant other than the three above; it is logged and stored as 0,
        // which reads back as UNKNOWN.
        default:
            Log.e(TAG, "unknown status enum: " + status);
            result = 0;
        }

        return result;
    }
}
