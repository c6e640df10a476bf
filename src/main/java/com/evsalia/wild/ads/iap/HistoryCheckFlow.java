/*
 * Queries the in-app purchase history. On the handler it then reruns a LocalCheck without history
 * and decides whether to show ads by comparing the first remove_ads record's token with the stored
 * last purchase id.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HistoryCheckFlow extends Flow {
	@Override
	protected void onRequest(BillingClient bc) {
		bc.queryPurchaseHistoryAsync("inapp", (r, p) -> {
			try {
				HistoryCheckFlow.this.onHistoryCheck(r, p);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}

	private void onHistoryCheck(BillingResult billingResult, List<? extends PurchaseHistoryRecord> purchaseHistoryList) {
		// Passing false stops this LocalCheck from starting another history check, which would
		// otherwise loop.
		inMain(it -> {
			new LocalCheck(it, false).request();
			return Unit.INSTANCE;
		});
		final String token;
		boolean purchased = false;
		if (purchaseHistoryList != null) {
			Iterator iterator = purchaseHistoryList.iterator();

			Object candidate;
			// Stops at the first record whose skus contain "remove_ads" and keeps it as candidate;
			// if no record matches, candidate ends as null. Since the loop breaks as soon as
			// purchased is true, purchased only ever reflects the current record.
			while (true) {
				if (!iterator.hasNext()) {
					candidate = null;
					break;
				}

				candidate = iterator.next();
				PurchaseHistoryRecord it = (PurchaseHistoryRecord) candidate;
				ArrayList<String> products = it != null ? it.getSkus() : null;
				purchased = purchased || (products != null ? products.contains("remove_ads") : false);
				if (purchased) {
					break;
				}
			}
			PurchaseHistoryRecord purchaseHistoryRecord = (PurchaseHistoryRecord) candidate;
			if (purchaseHistoryRecord != null) {
				token = purchaseHistoryRecord.getPurchaseToken();
			} else {
				token = null;
			}
		} else {
			token = null;
		}
		// The response code is read even when the list is null, so a failed query with no records
		// still reaches verifyHistory with isOk false.
		final boolean isOk = billingResult.getResponseCode() == 0;
		// Captures this callback's token and result so the handler-side check uses them, not later
		// values.
		class VerifyHistoryAction extends Lambda implements Function1 {
			final String token;
			final boolean isOk;

			public final void invoke(SharedState it) {
				verifyHistory(it, token, isOk);
			}

			VerifyHistoryAction(String token, boolean isOk) {
				super(1);
				this.token = token;
				this.isOk = isOk;
			}

			@Override
			public Object invoke(Object o) {
				invoke((SharedState) o);
				return Unit.INSTANCE;
			}
		}
		inMain(new VerifyHistoryAction(token, isOk));
	}

	// Enables ads when a successful history check lacks the stored purchase,
	// otherwise only once no fallback launches are left
	private void verifyHistory(SharedState state, String lastPurchase, boolean isOk) {
		boolean purchased = lastPurchase != null && lastPurchase.equals(state.getPrefs().getLastPurchaseId());
		// With isOk true and a token that differs from the stored id, ads are enabled and no
		// fallback launch is used, because the || short-circuits. With a matching token or a
		// failed query, one launch is consumed: a counter of 3 drops to 2 and ads are left as they
		// are, while a counter of 0 enables ads.
		if (isOk && !purchased || !state.getPrefs().consumeFallbackLaunch()) {
			state.getCallbacks().setAdsEnabled(true);
		}
	}

	public HistoryCheckFlow(SharedState sharedState) {
		super(sharedState);
	}
}
