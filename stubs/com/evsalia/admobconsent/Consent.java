package com.evsalia.admobconsent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Stand-in for the consent library's Consent (the library is not served here). It keeps the
 * status that its form sets, in its own preferences; requestUpdate answers with it on the given
 * handler. There is no server to ask for the user's location, so it counts as unknown. Only a
 * test's own call (failUpdatesForTest) makes updates fail.
 */
public final class Consent {
    public static final Companion Companion = new Companion();

    private static volatile Throwable updateFailure;

    private final SharedPreferences prefs;

    private Consent(Context context) {
        prefs = context.getSharedPreferences("com.evsalia.admobconsent", Context.MODE_PRIVATE);
    }

    /** For tests only: later updates fail with the error; null lets them succeed again. */
    public static void failUpdatesForTest(Throwable error) {
        updateFailure = error;
    }

    public ConsentStatus getStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    private void setStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }

    public void resetStatus() {
        setStatus(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void requestUpdate(String publisherId, final ConsentInfoUpdateListener listener, Handler handler) {
        final Throwable failure = updateFailure;
        final ConsentStatus status = getStatus();
        handler.post(() -> {
            if (failure != null) {
                listener.onFailedToUpdateConsentInfo(failure);
            } else {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    /**
     * A dialog with a personalized and a non-personalized choice; the choice is kept and reported
     * to the listener.
     */
    public ConsentForm showForm(Activity activity, String privacyPolicyLink, final ConsentFormListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("May the ads you see be personalized? Privacy policy: " + privacyPolicyLink)
                .setPositiveButton("Personalized", (d, which) -> choose(ConsentStatus.PERSONALIZED, listener))
                .setNegativeButton("Non-personalized", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED, listener))
                .setCancelable(false)
                .create();
        dialog.show();
        listener.onConsentFormOpened();
        return new ConsentForm(dialog);
    }

    private void choose(ConsentStatus status, ConsentFormListener listener) {
        setStatus(status);
        listener.onConsentFormClosed(status);
    }

    public static final class Companion {
        private Companion() {
        }

        public Consent getInstance(Context context) {
            return new Consent(context.getApplicationContext());
        }
    }
}
