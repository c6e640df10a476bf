package com.evsalia.admobconsent;

/**
 * Stand-in for the consent library's ConsentFormListener.
 */
public interface ConsentFormListener {
    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus);
}
