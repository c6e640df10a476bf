/*
 * Drives the ad consent flow, main and app-open ad pacing, the privacy policy link and two small
 * helpers through the game activity under Robolectric. Each test starts a new process through
 * AdsTestSupport, which clears the consent helper and backdates the last ad time. After each test,
 * endProcess resets the store, the consent failure and that helper, so no test sees another's
 * state. Ads and consent forms appear as alert dialogs, so the count of shown dialogs tells
 * whether one appeared. Time limits are tested by moving AdHelperKt.lastShowTime or a stored load
 * time back, not by waiting.
 */
package com.evsalia.wild.ads;

import static com.evsalia.wild.ads.AdsTestSupport.answerConsent;
import static com.evsalia.wild.ads.AdsTestSupport.consentHelper;
import static com.evsalia.wild.ads.AdsTestSupport.latestDialogMessage;
import static com.evsalia.wild.ads.AdsTestSupport.restart;
import static com.evsalia.wild.ads.AdsTestSupport.start;
import static com.evsalia.wild.TestSupport.await;
import static com.evsalia.wild.TestSupport.field;
import static com.evsalia.wild.TestSupport.idle;
import static com.evsalia.wild.TestSupport.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evsalia.admobconsent.Consent;
import com.evsalia.admobconsent.ConsentStatus;
import com.evsalia.wild.FullscreenWildActivity;
import com.evsalia.wild.ads.consent.AdConsentPreferences;
import com.evsalia.wild.misc.MiscKt;
import com.evsalia.wild.misc.ResOrientationKt;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Matches the message of a shown ad dialog, before the personalization that follows it in
     * parentheses.
     */
    private static final String MAIN_UNIT = "ca-app-pub-" + Ads.PUBLISHER_ID + "/" + Ads.UNIT_MAIN_ID;
    private static final String OPEN_UNIT = "ca-app-pub-" + Ads.PUBLISHER_ID + "/" + Ads.UNIT_OPEN_ID;

    private static AdConsentPreferences preferences() {
        return new AdConsentPreferences(RuntimeEnvironment.getApplication());
    }

    private static int shownDialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Moves the last ad 61 s back, one second past the 60 s gap needed between any two ads, so the
     * next trigger is not held back.
     */
    private static void allowNextAd() {
        AdHelperKt.lastShowTime = System.currentTimeMillis() - 61000;
    }

    /**
     * AdHelper logs this when a trigger finds no loaded ad, which shows that the earlier ad was
     * used up.
     */
    private static boolean adNotReadyLogged() {
        return ShadowLog.getLogsForTag("AdHelper").stream().anyMatch(item -> item.msg.equals("Ad not ready"));
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        AdsTestSupport.endProcess();
    }

    @Test
    public void consentAnswerIsSavedStartsAdsAndIsAskedAgainAfterReset() throws Exception {
        FullscreenWildActivity activity = start().get();
        // A process with no saved answer shows the consent form at start-up and has no ad helper
        // until the form is answered.
        assertTrue(latestDialogMessage().startsWith("May the ads you see be personalized?"));
        assertTrue(activity.adsHelper.getShouldShowConsent());
        assertNull(consentHelper(activity).getAdHelper());

        // Answering no saves NON_PERSONALIZED, and the next main ad is shown as non-personalized.
        answerConsent(false);
        assertEquals(ConsentStatus.NON_PERSONALIZED, preferences().getConsentStatus());
        activity.adsHelper.triggerAdsMain(activity);
        idle();
        assertEquals(MAIN_UNIT + " (non-personalized)", latestDialogMessage());

        AdsTestSupport.newProcess();
        ActivityController<FullscreenWildActivity> next = Robolectric.buildActivity(FullscreenWildActivity.class).create();
        activity = next.get();
        // On a new process the saved answer creates the ad helper during create(), before start
        // and resume.
        assertNotNull("started early from the saved answer", consentHelper(activity).getAdHelper());
        next.start().resume();
        idle();

        // A reset clears the saved status to UNKNOWN, drops the ad helper and shows the form
        // again.
        activity.adsHelper.resetConsent();
        idle();
        assertEquals(ConsentStatus.UNKNOWN, preferences().getConsentStatus());
        assertNull(consentHelper(activity).getAdHelper());
        assertTrue(latestDialogMessage().startsWith("May the ads you see be personalized?"));
    }

    @Test
    public void failedConsentUpdateFallsBackToTheLocalEeaCheck() throws Exception {
        // There is no SIM country, the network country is "us", and every consent update fails, so
        // the local check finds the user outside the EEA and saves PERSONALIZED without showing a
        // form.
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("us");
        Consent.failUpdatesForTest(new IOException("offline"));
        int dialogs = shownDialogs();
        FullscreenWildActivity activity = start().get();
        // The fallback finishes asynchronously, so await keeps idling until the helper appears; a
        // single idle() would not be enough.
        await(() -> consentHelper(activity).getAdHelper() != null);
        assertEquals("outside the EEA: no form", dialogs, shownDialogs());
        assertFalse(activity.adsHelper.getShouldShowConsent());
        assertEquals(ConsentStatus.PERSONALIZED, preferences().getConsentStatus());

        // With both country codes empty the country is unknown, which counts as EEA, so the reset
        // shows the form.
        shadowOf(telephony).setNetworkCountryIso("");
        activity.adsHelper.resetConsent();
        await(() -> shownDialogs() > dialogs);
        assertTrue("unknown country counts as EEA", activity.adsHelper.getShouldShowConsent());
    }

    @Test
    public void consentResultsAreIgnoredWhileAdsAreOff() throws Exception {
        FullscreenWildActivity activity = start().get();
        answerConsent(true);
        // With ads off, a consent reset and a main ad trigger each add no dialog, and no form is
        // wanted.
        consentHelper(activity).setActive(false);
        idle();
        assertFalse(activity.adsHelper.getActive());
        int dialogs = shownDialogs();

        activity.adsHelper.resetConsent();
        idle();
        assertEquals(dialogs, shownDialogs());
        assertFalse(activity.adsHelper.getShouldShowConsent());
        activity.adsHelper.triggerAdsMain(activity);
        idle();
        assertEquals(dialogs, shownDialogs());
    }

    @Test
    public void mainAdKeepsSixtySecondsFromAnyAdAndReloadsAfterDismissal() throws Exception {
        FullscreenWildActivity activity = start().get();
        answerConsent(true);
        // The first trigger shows the main ad and queues its refill. The second trigger, past the
        // 60 s gap, finds no loaded ad and logs "Ad not ready".
        showThenTriggerBeforeTheRefillLoads(() -> activity.adsHelper.triggerAdsMain(activity));
        assertEquals(MAIN_UNIT + " (personalized)", latestDialogMessage());
        assertTrue("the shown ad is used up", adNotReadyLogged());
        int dialogs = shownDialogs();

        // Dismissing the ad lets the refill load, so with the gap allowed the next trigger shows
        // exactly one more dialog.
        AdsTestSupport.latestDialog().dismiss();
        idle();
        allowNextAd();
        activity.adsHelper.triggerAdsMain(activity);
        idle();
        assertEquals("reloaded", dialogs + 1, shownDialogs());

        // Right after that ad neither format may show, because the 60 s gap counts from any ad,
        // main or app-open.
        activity.adsHelper.triggerAdsMain(activity);
        activity.adsHelper.triggerAdsOpen(activity);
        idle();
        assertEquals("within 60 s of the last ad", dialogs + 1, shownDialogs());
    }

    @Test
    public void appOpenAdIsShownOncePerLoadInItsOrientationWithinThreeHours() throws Exception {
        FullscreenWildActivity activity = start().get();
        answerConsent(true);
        showThenTriggerBeforeTheRefillLoads(() -> activity.adsHelper.triggerAdsOpen(activity));
        assertEquals(OPEN_UNIT + " (personalized)", latestDialogMessage());
        assertTrue("shown once per load", adNotReadyLogged());

        // The ad loaded while in portrait. After the switch to landscape the first trigger reloads
        // instead of showing it, and only the second trigger shows an ad.
        RuntimeEnvironment.setQualifiers("+land");
        int dialogs = shownDialogs();
        activity.adsHelper.triggerAdsOpen(activity);
        idle();
        assertEquals("loaded in portrait", dialogs, shownDialogs());
        activity.adsHelper.triggerAdsOpen(activity);
        idle();
        assertEquals("reloaded in landscape", dialogs + 1, shownDialogs());

        allowNextAd();
        idle();
        Object appOpenHelper = field(consentHelper(activity).getAdHelper(), "appOpenHelper");
        // The load time is set 3 × 3 600 000 ms plus 1 s back, just past three hours, so the
        // loaded ad counts as expired and the trigger shows nothing.
        setField(appOpenHelper, "lastLoadedStartAdTime", System.currentTimeMillis() - 3 * 3600000L - 1000);
        activity.adsHelper.triggerAdsOpen(activity);
        idle();
        assertEquals("expired after 3 h", dialogs + 1, shownDialogs());
    }

    @Test
    public void privacyPolicyOpensOverTheGivenOrTheLastStartedActivity() throws Exception {
        FullscreenWildActivity activity = start().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "http://policy.example/providers_interface/privacy_policy/?android_app_id=com.evsalia.wildagotchi";

        // The link opens as an ACTION_VIEW intent started from the activity passed in; with null,
        // the game activity starts it.
        activity.adsHelper.showPrivacyPolicy(other);
        idle();
        Intent shown = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals(link, shown.getDataString());

        activity.adsHelper.showPrivacyPolicy(null);
        idle();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpersCatchFailuresAndReadTheOrientation() {
        // catchAll returns the block's value, or null when the block throws.
        assertEquals("value", MiscKt.catchAll(() -> "value"));
        assertNull(MiscKt.catchAll(() -> {
            throw new IllegalStateException("failed");
        }));

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ResOrientationKt.isResOrientationPortraitOrUnknown(context));
        // A context with no base, so no resources, counts as portrait.
        assertTrue("unknown counts as portrait", ResOrientationKt.isResOrientationPortraitOrUnknown(new ContextWrapper(null)));
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(ResOrientationKt.isResOrientationPortraitOrUnknown(context));
    }

    /**
     * Shows an ad, then triggers the same format again, 60 s allowed, while the refill that the
     * show queued has not loaded yet.
     */
    private static void showThenTriggerBeforeTheRefillLoads(Runnable trigger) {
        trigger.run();
        // runOneTask runs only the show and leaves the refill load queued, so the second trigger
        // finds no loaded ad.
        shadowOf(Looper.getMainLooper()).runOneTask();
        allowNextAd();
        trigger.run();
        idle();
    }
}
