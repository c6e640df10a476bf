/*
 * Works out whether the user must be asked for ad consent and reports one Status to a callback.
 * The result is cached and replayed on every check until refresh resets it to UNKNOWN. A fetching
 * flag stops a second request while one is running. The consent library is queried first; if that
 * fails, a location check runs on a background queue and its answer is posted back on the handler.
 * Outside the EEA-or-unknown case the result is NO_NEED; otherwise the library's status is mapped
 * to REQUIRE or a HAVE value.
 */
package com.evsalia.wild.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evsalia.admobconsent.Consent;
import com.evsalia.admobconsent.ConsentBackgroundQueue;
import com.evsalia.admobconsent.ConsentInfoUpdateListener;
import com.evsalia.admobconsent.ConsentStatus;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RequirementChecker {
    public static final String TAG = "RequirementChecker";
    private final Function1<? super Status, Unit> onChecked;
    private RequirementChecker.Status status;
    private final Context context;
    private final Handler handler;
    private boolean fetching;

    /**
     * UNKNOWN from the library becomes REQUIRE; the other two statuses become the matching HAVE
     * value.
     */
    private final void handleLibStatus(ConsentStatus libStatus) {
        Status result;
        switch(libStatus) {
        case UNKNOWN:
            result = Status.REQUIRE;
            break;
        case NON_PERSONALIZED:
            result = Status.HAVE_NON_PERSONALIZED;
            break;
        case PERSONALIZED:
            result = Status.HAVE_PERSONALIZED;
            break;
        default:
            throw new NoWhenBranchMatchedException();
        }

        this.reportResult(result);
    }

    private final void reportResult(RequirementChecker.Status result) {
        // The cache is written before the callback, so a check started from inside the callback
        // replays this value instead of fetching again.
        this.status = result;
        this.onChecked.invoke(result);
    }

    public final void checkConsentRequirement() {
        Status current = this.status;
        // A cached value is delivered synchronously on the caller's thread, so the callback can
        // run before this method returns.
        if (current != RequirementChecker.Status.UNKNOWN) {
            this.onChecked.invoke(current);
        } else if (this.fetching) {
            Log.w(TAG, "There is already an active request");
        } else {
            this.fetching = true;
            final Consent consent = Consent.Companion.getInstance(this.context);
            String publisherId = "pub-0000000000000000";
            ConsentInfoUpdateListener listener = new ConsentInfoUpdateListener() {
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Intrinsics.checkNotNullParameter(consentStatus, "consentStatus");
                    RequirementChecker.this.fetching = false;
                    // For example, a library status of NON_PERSONALIZED inside the EEA is reported
                    // as HAVE_NON_PERSONALIZED, while any status outside it gives NO_NEED.
                    if (consent.isRequestLocationInEeaOrUnknown()) {
                        RequirementChecker.this.handleLibStatus(consentStatus);
                    } else {
                        RequirementChecker.this.reportResult(Status.NO_NEED);
                    }

                }

                public void onFailedToUpdateConsentInfo(Throwable error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                    RequirementChecker.this.fetching = false;
                    Log.e(TAG, "Updating consent info failed: " + error, error);
                    // Fall back to a local EEA check off the main thread, then report on the handler.
                    ConsentBackgroundQueue.INSTANCE.post(new Runnable() {
                        public final void run() {
                            final boolean isFromEu = EeaChecker.INSTANCE.isUserFromEeaOrUnknown(RequirementChecker.this.context);
                            RequirementChecker.this.handler.post(new Runnable() {
                                public final void run() {
                                    if (isFromEu) {
                                        // On this fallback path, the library's current status is
                                        // mapped, so an answer it already holds still counts even
                                        // though the update failed.
                                        RequirementChecker.this.handleLibStatus(consent.getStatus());
                                    } else {
                                        RequirementChecker.this.reportResult(Status.NO_NEED);
                                    }

                                }
                            });
                        }
                    });
                }
            };
            consent.requestUpdate(publisherId, listener, this.handler);
        }

    }

    public final RequirementChecker.Status getStatus() {
        return this.status;
    }

    public final void refresh() {
        this.status = RequirementChecker.Status.UNKNOWN;
        this.checkConsentRequirement();
    }

    public final void updateGotConsent(boolean got) {
        // Changes only the cache and does not call the callback; the next checkConsentRequirement
        // replays this answer instead of asking again.
        this.status = got ? Status.HAVE_PERSONALIZED : Status.HAVE_NON_PERSONALIZED;
    }

    public RequirementChecker(Context context, Handler handler, Function1<? super Status, Unit> onChecked) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(onChecked, "onChecked");
        this.context = context;
        this.handler = handler;
        this.onChecked = onChecked;
        this.status = RequirementChecker.Status.UNKNOWN;
    }

    public enum Status {
        UNKNOWN,
        NO_NEED,
        REQUIRE,
        HAVE_PERSONALIZED,
        HAVE_NON_PERSONALIZED;
    }
}
