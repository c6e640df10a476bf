package com.evsalia.admobconsent;

import android.app.Dialog;

/**
 * Stand-in for the consent library's ConsentForm: the dialog that Consent.showForm shows.
 */
public final class ConsentForm {
    private final Dialog dialog;

    ConsentForm(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Closes the form without an answer; the listener hears nothing. */
    public void dismiss() {
        dialog.dismiss();
    }
}
