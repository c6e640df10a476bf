package com.evsalia.admobconsent;

/**
 * Stand-in for the consent library's ConsentInfoUpdateListener.
 */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(Throwable error);
}
