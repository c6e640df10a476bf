/*
 * Decides how one AdHelper is created, using the consent status. onCreate asks ConsentInformation
 * for the status of the publisher id, and its callback either creates the helper right away or
 * opens a consent form. When the form closes, the activity finishes if the user prefers an ad-free
 * option; otherwise the helper is created. initAdsOnce lets only the first caller build the
 * helper. onResume and tryShowingAds forward to it only once it exists.
 */
package com.evsalia.wild;

import android.app.Activity;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class AdConsentHelper {
    private static final String TAG = "AdConsentHelper";

    private static final String adPubId = "pub-0000000000000000";

    private static final String PRIVACY_POLICY_LINK = "http://developer.example/providers_interface/privacy_policy";

    private final Activity activity;
    private AdHelper adHelper;

    /**
     * Set under the lock in onResume. initAdsOnce passes it to initAds, so a resume that came
     * before the helper existed still leads to a preload.
     */
    private boolean wasResumed = false;
    /**
     * Becomes true only in the callback branch where consentInformation.e() returns true, and
     * nothing sets it back to false.
     */
    private AtomicBoolean shouldShowConsent = new AtomicBoolean(false);

    AdConsentHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * If the URL fails to parse, the stack trace is printed and no form is built, so this path
     * never creates a helper.
     */
    private void askForConsent() {
        URL privacyUrl;
        try {
            privacyUrl = new URL(PRIVACY_POLICY_LINK);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        // The listener is built before the form variable is assigned, so it reaches the form
        // through this holder. The holder is filled before form.a() is called, so the loaded
        // callback does not read null.
        AtomicReference<ConsentForm> formAtomicReference = new AtomicReference<>(null);
        ConsentForm form = new ConsentForm.Builder(activity, privacyUrl)
                .a(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        ConsentForm form = formAtomicReference.get();
                        form.b();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // A null preference counts as false, so the helper is still created.
                        if(userPrefersAdFree != null && userPrefersAdFree) {
                            activity.finish();
                        }
                        else {
                            // Only PERSONALIZED gives personalized ads. Any other status,
                            // including UNKNOWN, gives non-personalized ones.
                            initAdsOnce( consentStatus == ConsentStatus.PERSONALIZED);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.e(TAG, "Opening consent form failed: " + errorDescription);
                    }
                })
                .a()
                .b()
                .c()
                .d();
        formAtomicReference.set(form);
        form.a();
    }

    /**
     * The null check and the assignment share one lock, so duplicate calls, such as from the form
     * and the status callback, build at most one helper. initAds runs outside the lock.
     */
    private void initAdsOnce(boolean personalized) {
        synchronized (this) {
            if (adHelper != null)
                return;
            adHelper = new AdHelper(activity, personalized);
        }
        adHelper.initAds(wasResumed);
    }

    boolean getShouldShowConsent() {
        return shouldShowConsent.get();
    }

    /**
     * The status arrives asynchronously in the listener. If the update fails, it is only logged,
     * so no helper exists and onResume and tryShowingAds do nothing.
     */
    void onCreate() {
        ConsentInformation consentInformation = ConsentInformation.a(activity);
        String[] publisherIds = {adPubId};
        consentInformation.a(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean useNonPersonalizedAds = !consentInformation.e();
                if(useNonPersonalizedAds) {
                    initAdsOnce(true);
                }
                else {
                    shouldShowConsent.set(true);

                    // PERSONALIZED creates the helper with true, NON_PERSONALIZED with false, and
                    // UNKNOWN opens the form instead.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            initAdsOnce(true);
                            break;
                        case NON_PERSONALIZED:
                            initAdsOnce(false);
                            break;
                        case UNKNOWN:
                            // The user has not yet answered the consent form, so ask for consent.
                            askForConsent();
                            break;
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e(TAG, "Getting consent failed: " + errorDescription);
            }
        });
    }

    /**
     * The flag is recorded even when no helper exists yet, for initAdsOnce to pick up later.
     */
    void onResume() {
        synchronized (this) {
            wasResumed = true;
            if(adHelper == null)
                return;
        }
        adHelper.onResume();
    }

    /**
     * The form is built with the activity, so its creation is posted to the UI thread whatever
     * thread calls this.
     */
    void showConsent() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                askForConsent();
            }
        });
    }

    /**
     * Does nothing until a helper has been created.
     */
    void tryShowingAds() {
        synchronized (this) {
            if(adHelper == null)
                return;
        }
        adHelper.tryShowAds();
    }
}
