/*
 * Per-helper state handed to every flow: the handler, the preferences, the callbacks, a getter for
 * the client and the cached SkuDetails. The client is read through the getter so that flows always
 * see BillingHelper's current field, including null.
 */
package com.evsalia.wild.ads.iap;

import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.functions.Function0;

final class SharedState {
	private final Handler handler;
	private final RemoveAdsIapPreferences prefs;
	private final BillingHelper.Callbacks callbacks;
	private final Function0<BillingClient> bcGetter;
	/**
	 * Read by launchPurchase; while it is null, launchPurchase runs its not-ready action.
	 */
	private SkuDetails skuDetails;

	public final BillingClient getBillingClient() {
		return this.bcGetter.invoke();
	}

	public final BillingHelper.Callbacks getCallbacks() {
		return this.callbacks;
	}

	public final Handler getHandler() {
		return this.handler;
	}

	public final RemoveAdsIapPreferences getPrefs() {
		return this.prefs;
	}

	public final SkuDetails getSkuDetails() {
		return this.skuDetails;
	}

	public final void setSkuDetails(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public SharedState(Handler handler, RemoveAdsIapPreferences prefs, BillingHelper.Callbacks callbacks, Function0<? extends BillingClient> bcGetter) {
		this.handler = handler;
		this.prefs = prefs;
		this.callbacks = callbacks;
		this.bcGetter = (Function0<BillingClient>) bcGetter;
	}
}
