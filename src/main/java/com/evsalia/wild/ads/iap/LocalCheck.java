/*
 * Queries the user's owned in-app purchases. When the query fails or holds no completed remove_ads
 * purchase, it posts a SkuFlow to load product details and, if asked, a HistoryCheckFlow; both are
 * posted in that order to the handler.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import kotlin.Unit;

final class LocalCheck extends OnPurchaseInfoFlow {
	/**
	 * True when started from BillingHelper and false from HistoryCheckFlow, so a history check
	 * never starts another one.
	 */
	private final boolean shouldCheckHistory;
	@Override
	protected void onRequest(BillingClient bc) {
		bc.queryPurchasesAsync("inapp", (r, p) -> {
			try {
				LocalCheck.this.onLocalCheck(r, p);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}

	private void onLocalCheck(BillingResult r, List<? extends Purchase> list) {
		if (!this.onPurchasesInfo(r, list)) {
			inMain(it -> {
				new SkuFlow(it).request();
				return Unit.INSTANCE;
			});
			if (this.shouldCheckHistory) {
				inMain(it -> {
					new HistoryCheckFlow(it).request();
					return Unit.INSTANCE;
				});
			}
		}
	}

	public LocalCheck(SharedState sharedState, boolean shouldCheckHistory) {
		super(sharedState);
		this.shouldCheckHistory = shouldCheckHistory;
	}
}
