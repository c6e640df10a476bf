package com.evsalia.wild.ads;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Kotlin one-argument function that shows the app-open ad for a stored activity when invoked with
 * an AdHelper.
 */
final class TriggerOpenAdAction extends Lambda implements Function1 {

    private final Activity activity;

    TriggerOpenAdAction(Activity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Erased entry point: casts the argument to AdHelper and returns Unit.
     */
    public Object invoke(Object arg) {
        this.invoke((AdHelper) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(AdHelper adHelper) {
        adHelper.triggerOpen(this.activity);
    }
}
