package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.SkuDetails;

import n3.b_2;

import o3.d_2;
import o3.e_2;

final class SkuDetailsSetter extends e_2 implements b_2 {
	final SkuDetails skuDetails;

	SkuDetailsSetter(SkuDetails skuDetails) {
		super(1);
		this.skuDetails = skuDetails;
	}

	/**
	 * Casts its argument to SharedState, so any other type throws ClassCastException.
	 */
	@Override
	public Object invoke(Object o) {
		invoke((SharedState) o);
		return h3.e_2.a;
	}

	public final void invoke(SharedState sharedState) {
		d_2.d(sharedState, "it");
		sharedState.setSkuDetails(skuDetails);
	}
}
