package com.evsalia.wild.ads;

import static com.evsalia.wild.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.evsalia.admobconsent.Consent;
import com.evsalia.wild.FullscreenWildActivity;
import com.evsalia.wild.ads.consent.AdConsent;
import com.evsalia.wild.ads.consent.AdConsentHelper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the activity as a new process of the game would, for the ads and purchase tests. */
public final class AdsTestSupport {
    private AdsTestSupport() {
    }

    /** Forgets what one process keeps in memory: the consent helper and the last ad time. */
    public static void newProcess() throws ReflectiveOperationException {
        Field helper = AdConsent.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        AdHelperKt.lastShowTime = System.currentTimeMillis() - 61000;
    }

    /** Leaves no purchase, consent failure or consent helper behind for the tests that follow. */
    public static void endProcess() throws ReflectiveOperationException {
        StandInStore.resetForTest();
        Consent.failUpdatesForTest(null);
        newProcess();
    }

    /** A new process with an unpaid user (in the Play Billing stand-in). */
    public static ActivityController<FullscreenWildActivity> start() throws ReflectiveOperationException {
        StandInStore.resetForTest();
        return restart();
    }

    /** A new process with whatever the store and the preferences already hold. */
    public static ActivityController<FullscreenWildActivity> restart() throws ReflectiveOperationException {
        newProcess();
        ActivityController<FullscreenWildActivity> controller = Robolectric.buildActivity(FullscreenWildActivity.class).setup();
        idle();
        return controller;
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String latestDialogMessage() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /** Answers the consent form that is showing. */
    public static void answerConsent(boolean personalized) {
        latestDialog().getButton(personalized ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    public static AdConsentHelper consentHelper(FullscreenWildActivity activity) {
        return AdConsent.INSTANCE.getHelper(new Handler(Looper.getMainLooper()), activity);
    }
}
