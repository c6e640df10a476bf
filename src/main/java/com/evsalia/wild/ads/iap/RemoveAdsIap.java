/*
 * The UI-facing entry point for removing ads. It owns a BillingHelper that runs on the
 * AdConsentHelper's handler, maps setAdsEnabled to setActive and records the pending state. The
 * activity forwards resume and release, and button clicks are moved onto the UI thread.
 */
package com.evsalia.wild.ads.iap;

import android.app.Activity;
import android.widget.Toast;

import com.evsalia.wild.ads.consent.AdConsentHelper;

public final class RemoveAdsIap {
	private final Activity activity;
	private final AdConsentHelper adConsentHelper;
	private final BillingHelper billingHelper;

	/**
	 * Written by the pending callback on the handler thread and read through isPending().
	 */
	private boolean isPending;

	/**
	 * Shown when launchPurchase cannot start a billing flow.
	 */
	private void noSKUMessage() {
		try {
			Toast.makeText(this.activity, "Google Play connection not ready yet. Please try again.", Toast.LENGTH_SHORT).show();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void onButtonClick() {
		this.billingHelper.launchPurchase(() -> {
			this.noSKUMessage();
		});
	}

	public final void dispatchOnButtonClick() {
		// Moves the launch, and any toast, onto the UI thread whatever thread the caller is on.
		this.activity.runOnUiThread(() -> {
			this.onButtonClick();
		});
	}

	public final boolean isPending() {
		return this.isPending;
	}

	public final void onResume() {
		this.billingHelper.resume();
	}

	public final void release() {
		this.billingHelper.release();
	}

	public RemoveAdsIap(Activity activity, AdConsentHelper adConsentHelper) {
		this.activity = activity;
		this.adConsentHelper = adConsentHelper;
		this.billingHelper = new BillingHelper(this.activity, this.adConsentHelper.getHandler(), new BillingHelper.Callbacks() {
			@Override
			public void setAdsEnabled(boolean enabled) {
				RemoveAdsIap.this.adConsentHelper.setActive(enabled);
			}

			@Override
			public void setPending(boolean pending) {
				RemoveAdsIap.this.isPending = pending;
			}
		});
	}
}
