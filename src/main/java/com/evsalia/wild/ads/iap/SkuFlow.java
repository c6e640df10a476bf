/*
 * Asks the billing client for the details of the single in-app product "remove_ads". When the
 * asynchronous answer arrives, the matching SkuDetails is wrapped in a SkuDetailsSetter and passed
 * to inMain, which writes it into the shared state. Errors raised while handling the answer are
 * printed, not rethrown.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class SkuFlow extends Flow {
	public SkuFlow(SharedState sharedState) {
		super(sharedState);
	}

	@Override
	protected void onRequest(BillingClient billingClient) {
		SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
				.setSkusList(CollectionsKt.listOf("remove_ads"))
				.setType("inapp")
				.build();
		Intrinsics.checkNotNullExpressionValue(skuDetailsParams, "newBuilder()\n\t\t\t\t.setSku\u2026uType.INAPP)\n\t\t\t\t.build()");
		// The listener runs when the query completes. Catching Throwable keeps an error in
		// onSkuDetails from propagating back into the billing library.
		billingClient.querySkuDetailsAsync(skuDetailsParams, (skuBillingResult, skuDetails) -> {
			try {
				onSkuDetails(skuBillingResult, skuDetails);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		});
	}

	private void onSkuDetails(BillingResult skuBillingResult,
							  List<? extends SkuDetails> skuDetails) {
		// Results are ignored unless getResponseCode() returns 0.
		if (skuBillingResult.getResponseCode() == 0) {
			// Only the first entry whose SKU equals "remove_ads" is delivered, and break skips any
			// later duplicate.
			for (SkuDetails skuDetail : fl(skuDetails)) {
				if (Intrinsics.areEqual(skuDetail.getSku(), "remove_ads")) {
					inMain(new SkuDetailsSetter(skuDetail));
					break;
				}
			}
		}
	}
}
