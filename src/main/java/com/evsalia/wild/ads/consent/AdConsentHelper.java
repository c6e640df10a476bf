/*
 * Drives the ad-consent flow: a RequirementChecker decides whether consent is needed, a consent
 * form is shown when it is, and the answer is saved and used to start ads through AdSetup in
 * personalized or non-personalized mode. The public entry points post their work to the shared
 * Handler, so the last activity, the last form and the setup are touched from that handler's
 * thread. A status saved in an earlier session gives a provisional weak start. An explicit answer
 * later gives a strong start that weak starts cannot replace. The on/off switch is stored in the
 * preferences and mirrored in an AtomicBoolean for cheap reads.
 */
package com.evsalia.wild.ads.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.evsalia.admobconsent.Consent;
import com.evsalia.admobconsent.ConsentForm;
import com.evsalia.admobconsent.ConsentFormListener;
import com.evsalia.admobconsent.ConsentStatus;
import com.evsalia.wild.ads.AdHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AdConsentHelper {
    public static final String TAG = "AdConsentHelper";
    private static final String PRIVACY_POLICY_LINK_BASE = "http://policy.example/providers_interface/privacy_policy/?android_app_id=";
    private final Context appContext;
    private final Handler handler;
    private final AdConsentPreferences preferences;
    private final AdSetup setup;
    private final AtomicBoolean areAdsOn;
    private final RequirementChecker reqChecker;
    private final AtomicBoolean shouldShowConsent;
    /**
     * Weak references let a closed activity or form be collected, so both can read back as null
     * and are checked each time they are used.
     */
    private WeakReference<ConsentForm> lastForm;
    private WeakReference<Activity> lastActivity;

    public final AdHelper getAdHelper() {
        return this.setup.getAdHelper();
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final boolean getShouldShowConsent() {
        return this.shouldShowConsent.get();
    }

    public final boolean getActive() {
        return this.areAdsOn.get();
    }

    private final String privacyPolicyLink() {
        return PRIVACY_POLICY_LINK_BASE + this.appContext.getPackageName();
    }

    private final void inMainThread(Runnable action) {
        this.handler.post(action);
    }

    /**
     * Needs an activity recorded by start; without one it falls back to a weak non-personalized
     * start, so ads can still run until an answer arrives.
     */
    private final void askForConsent() {
        WeakReference<Activity> lastActivityRef = this.lastActivity;
        Activity activity = lastActivityRef != null ? lastActivityRef.get() : null;
        if (activity == null) {
            Log.w(TAG, "No activity set for consent-asking");
            this.setup.initWeak(false);
        } else {
            // Dismissing the previous form first keeps at most one consent form on screen when a
            // new request comes in.
            WeakReference<ConsentForm> lastFormRef = this.lastForm;
            if (lastFormRef != null) {
                ConsentForm previousForm = lastFormRef.get();
                if (previousForm != null) {
                    previousForm.dismiss();
                }
            }

            ConsentFormListener listener = new ConsentFormListener() {
                public void onConsentFormClosed(ConsentStatus consentStatus) {
                    Intrinsics.checkNotNullParameter(consentStatus, "consentStatus");
                    boolean personalized = consentStatus == ConsentStatus.PERSONALIZED;
                    // Recording the answer in the checker makes later checks replay the matching
                    // HAVE value instead of showing the form again.
                    AdConsentHelper.this.reqChecker.updateGotConsent(personalized);
                    AdConsentHelper.this.commitConsent(personalized);
                }

                public void onConsentFormOpened() {
                }
            };
            Consent consent = Consent.Companion.getInstance(this.appContext);
            this.lastForm = new WeakReference<>(consent.showForm(activity, this.privacyPolicyLink(), listener));
        }

    }

    /**
     * Saves the answer so tryEarlyInit can use it on the next launch, then makes a strong start
     * that later weak starts will not override.
     */
    private final void commitConsent(boolean personalized) {
        ConsentStatus status;
        if (personalized) {
            status = ConsentStatus.PERSONALIZED;
        } else {
            status = ConsentStatus.NON_PERSONALIZED;
        }

        this.preferences.setConsentStatus(status);
        this.setup.initStrong(personalized);
    }

    /**
     * Uses the status saved by an earlier session to start ads before the network check returns; a
     * stored UNKNOWN starts nothing.
     */
    public final ConsentStatus tryEarlyInit() {
        ConsentStatus status = this.preferences.getConsentStatus();
        if (status == ConsentStatus.PERSONALIZED) {
            this.setup.initWeak(true);
        }

        if (status == ConsentStatus.NON_PERSONALIZED) {
            this.setup.initWeak(false);
        }

        return status;
    }

    /**
     * Skipped entirely while ads are switched off, so no network check and no form happen in that
     * state.
     */
    private final void check() {
        if (this.preferences.isActive()) {
            this.tryEarlyInit();
            this.reqChecker.checkConsentRequirement();
        }
    }

    private final void resume() {
        AdHelper adHelper = this.getAdHelper();
        if (adHelper != null) {
            adHelper.onResume();
        }

        this.check();
    }

    /**
     * Compares against the stored flag, so passing the current value does nothing. The preference
     * is written before resume because check and AdSetup.init both read it; in the other order,
     * turning ads on would still see false and skip setup.
     */
    private final void setActiveInMainThread(boolean active) {
        if (active != this.preferences.isActive()) {
            this.areAdsOn.set(active);
            this.preferences.setActive(active);
            if (active) {
                this.resume();
            } else {
                this.shouldShowConsent.set(false);
                this.setup.reset();
            }

        }
    }

    public final void setActive(final boolean active) {
        this.inMainThread(new Runnable() {
            public final void run() {
                AdConsentHelper.this.setActiveInMainThread(active);
            }
        });
    }

    /**
     * The checker's refresh resets its cached status to UNKNOWN, which forces a new fetch instead
     * of replaying the old answer.
     */
    public final void resetConsent() {
        this.inMainThread(new Runnable() {
            public final void run() {
                AdConsentHelper.this.preferences.setConsentStatus(ConsentStatus.UNKNOWN);
                AdConsentHelper.this.setup.reset();
                Consent.Companion.getInstance(AdConsentHelper.this.appContext).resetStatus();
                AdConsentHelper.this.reqChecker.refresh();
            }
        });
    }

    /**
     * The activity is stored before resume so that askForConsent, reached through the checker's
     * callback, can show the form on it.
     */
    public final void start(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.inMainThread(new Runnable() {
            public final void run() {
                AdConsentHelper.this.lastActivity = new WeakReference<>(activity);
                AdConsentHelper.this.resume();
            }
        });
    }

    /**
     * activity may be null, in which case the activity from start is used; if there is neither,
     * only an error is logged.
     */
    public final void showPrivacyPolicy(final Activity activity) {
        this.inMainThread(new Runnable() {
            public final void run() {
                Activity target = activity;
                if (target == null) {
                    WeakReference<Activity> lastActivityRef = AdConsentHelper.this.lastActivity;
                    target = lastActivityRef != null ? lastActivityRef.get() : null;
                }

                if (target == null) {
                    Log.e(TAG, "No activity for showing policy");
                } else {
                    target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConsentHelper.this.privacyPolicyLink())));
                }
            }
        });
    }

    /**
     * action runs on the handler thread and only if an AdHelper already exists; otherwise it is
     * dropped, not queued for later.
     */
    public final void runWithAds(final Function1<? super AdHelper, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.inMainThread(new Runnable() {
            public final void run() {
                AdHelper adHelper = AdConsentHelper.this.getAdHelper();
                if (adHelper != null) {
                    action.invoke(adHelper);
                }

            }
        });
    }

    public AdConsentHelper(Handler handler, Context context, AdConsentPreferences preferences) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.handler = handler;
        this.preferences = preferences;
        this.appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(this.appContext, "appContext");
        this.setup = new AdSetup(this.appContext, handler, this.preferences);
        // Reacts to each checked status, and does nothing at all while ads are switched off.
        Function1 listener = new Function1() {
            public Object invoke(Object status) {
                this.invoke((RequirementChecker.Status)status);
                return Unit.INSTANCE;
            }

            public final void invoke(RequirementChecker.Status it) {
                Intrinsics.checkNotNullParameter(it, "it");
                if (AdConsentHelper.this.preferences.isActive()) {
                    // True only for REQUIRE, HAVE_PERSONALIZED and HAVE_NON_PERSONALIZED; NO_NEED
                    // and UNKNOWN set it to false.
                    AdConsentHelper.this.shouldShowConsent.set(CollectionsKt.listOf(new RequirementChecker.Status[]{RequirementChecker.Status.HAVE_PERSONALIZED, RequirementChecker.Status.HAVE_NON_PERSONALIZED, RequirementChecker.Status.REQUIRE}).contains(it));
                    switch(it) {
                        // UNKNOWN breaks out of the switch to reach the warning and the weak
                        // non-personalized start below; every other case returns first.
                        case UNKNOWN:
                            break;
                        case REQUIRE:
                            AdConsentHelper.this.askForConsent();
                            return;
                        case NO_NEED:
                        case HAVE_PERSONALIZED:
                            // NO_NEED is handled like a personalized answer: the status is saved
                            // as PERSONALIZED and ads start strongly in personalized mode.
                            AdConsentHelper.this.commitConsent(true);
                            return;
                        case HAVE_NON_PERSONALIZED:
                            AdConsentHelper.this.commitConsent(false);
                            return;
                        default:
                            return;
                    }

                    Log.w(TAG, "Couldn't determine consent status");
                    AdConsentHelper.this.setup.initWeak(false);
                }
            }
        };
        // Created after setup because its callback calls into setup. Its constructor only stores
        // the callback, so the fields assigned below are set before any status can arrive.
        this.reqChecker = new RequirementChecker(this.appContext, handler, listener);
        this.shouldShowConsent = new AtomicBoolean(false);
        // Seeded from the stored flag, which defaults to true on a fresh install.
        this.areAdsOn = new AtomicBoolean(this.preferences.isActive());
    }
}
