/*
 * Lazily builds one process-wide AdConsentHelper and hands the same instance to every caller, with
 * its preferences store built from the application context.
 */
package com.evsalia.wild.ads.consent;

import android.content.Context;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class AdConsent {
    public static final AdConsent INSTANCE = new AdConsent();

    private AdConsent() {}

    private static AdConsentHelper helper = null;

    private final AdConsentPreferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
        return new AdConsentPreferences(appContext);
    }

    public final AdConsentHelper getHelper(Handler handler, Context context) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(context, "context");
        // Locking on the singleton makes the null check and the creation one step, so concurrent
        // first calls build a single helper; later calls ignore their handler and context and
        // return the first helper.
        synchronized(this) {
            if (helper == null) {
                helper = new AdConsentHelper(handler, context, INSTANCE.getPreferences(context));
            }

            return helper;
        }
    }
}
