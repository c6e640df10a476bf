/*
 * Wraps a result pushed by the purchase listener. perform() runs the shared purchase handling on
 * it directly; onRequest is empty because there is nothing to query.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

class JustOnPurchaseInfoFlow extends OnPurchaseInfoFlow {
	private final BillingResult billingResult;
	private final List<Purchase> purchases;

	@Override
	protected void onRequest(BillingClient bc) {
	}

	/**
	 * Neither checks for a client nor uses the returned flag, so a listener update never triggers
	 * the product or history follow-ups.
	 */
	public final void perform() {
		onPurchasesInfo(this.billingResult, this.purchases);
	}

	public JustOnPurchaseInfoFlow(SharedState sharedState, BillingResult billingResult, List<? extends Purchase> purchases) {
		super(sharedState);
		this.billingResult = billingResult;
		this.purchases = (List<Purchase>)purchases;
	}
}
