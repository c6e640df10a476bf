package com.evsalia.admobconsent;

/**
 * Stand-in for the consent library's ConsentStatus (the library is not served here).
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
