package com.evsalia.wild.ads;

import android.app.Activity;

import n3.b_2;

import o3.e_2;

/**
 * invoke(Object) casts its argument to AdHelper, so any other argument type throws
 * ClassCastException.
 */
final class TriggerOpenAdAction extends e_2 implements b_2 {

    private final Activity activity;

    TriggerOpenAdAction(Activity activity) {
        super(1);
        this.activity = activity;
    }

    public Object invoke(Object arg) {
        this.invoke((AdHelper) arg);
        return h3.e_2.a;
    }

    public final void invoke(AdHelper adHelper) {
        adHelper.triggerOpen(this.activity);
    }
}
