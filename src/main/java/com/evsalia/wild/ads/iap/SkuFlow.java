package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;

import i3.g_2;

import java.util.List;

import o3.d_2;

/**
 * Asks for "remove_ads" as an "inapp" product. The result is handed to the main thread through
 * inMain.
 */
final class SkuFlow extends Flow {
	public SkuFlow(SharedState sharedState) {
		super(sharedState);
	}

	@Override
	protected void onRequest(a_2 billingClient) {
		com.android.billingclient.api.e_2 skuDetailsParams = com.android.billingclient.api.e_2.c()
				.b(g_2.a("remove_ads"))
				.c("inapp")
				.a();
		d_2.c(skuDetailsParams, "newBuilder()\n\t\t\t\t.setSku\u2026uType.INAPP)\n\t\t\t\t.build()");
		// Any Throwable from handling the result is printed and dropped, so it never escapes this
		// callback.
		billingClient.g(skuDetailsParams, (skuBillingResult, skuDetails) -> {
			try {
				onSkuDetails(skuBillingResult, skuDetails);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		});
	}

	private void onSkuDetails(com.android.billingclient.api.d_2 skuBillingResult,
							  List<? extends SkuDetails> skuDetails) {
		// Results are ignored unless b() returns 0.
		if (skuBillingResult.b() == 0) {
			for (SkuDetails skuDetail : fl(skuDetails)) {
				if (d_2.a(skuDetail.a(), "remove_ads")) {
					// Only the first matching entry is passed on; any later duplicates are
					// skipped.
					inMain(new SkuDetailsSetter(skuDetail));
					break;
				}
			}
		}
	}
}
