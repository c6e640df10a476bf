/*
 * Decides from the phone's own country codes whether to treat the user as in the EEA, with no
 * network lookup.
 */
package com.evsalia.wild.ads.consent;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Local EEA check from the SIM's country, else the network's. An unknown country counts as EEA.
 */
public final class EeaChecker {
    public static final EeaChecker INSTANCE = new EeaChecker();

    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
            "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no"));

    private EeaChecker() {
    }

    public final boolean isUserFromEeaOrUnknown(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service there is no country to check, so this counts as the unknown
        // case and answers true.
        if (telephony == null) {
            return true;
        }
        String country = telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephony.getNetworkCountryIso();
        }
        // Lower-cased with Locale.ROOT, so an upper-case code such as DE still matches the set
        // whatever the device locale is.
        return country == null || country.isEmpty()
                || EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }
}
