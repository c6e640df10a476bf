/*
 * A one-argument callback that stores its captured SkuDetails into the SharedState it is given.
 * SkuFlow builds one for the matching product and hands it to inMain.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.SkuDetails;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SkuDetailsSetter extends Lambda implements Function1 {
	final SkuDetails skuDetails;

	SkuDetailsSetter(SkuDetails skuDetails) {
		super(1);
		this.skuDetails = skuDetails;
	}

	@Override
	public Object invoke(Object o) {
		// The untyped entry point casts its argument, so anything other than a SharedState throws
		// ClassCastException.
		invoke((SharedState) o);
		return Unit.INSTANCE;
	}

	public final void invoke(SharedState sharedState) {
		Intrinsics.checkNotNullParameter(sharedState, "it");
		sharedState.setSkuDetails(skuDetails);
	}
}
