/*
 * Base for the billing steps. request() reads the current client through SharedState and calls
 * onRequest only when one exists, otherwise doing nothing. inMain() posts follow-up work to the
 * shared handler with the state as its argument.
 */
package com.evsalia.wild.ads.iap;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

abstract class Flow {
	private final SharedState sharedState;

	protected abstract void onRequest(BillingClient bc);

	// Copy of the list, empty when it is null
	protected final <T> List<T> fl(List<? extends T> list) {
		return new ArrayList<T>(list != null ? list : Collections.<T>emptyList());
	}

	/**
	 * Exceptions thrown by the action are printed, not propagated, so a failing step does not stop
	 * later posted steps.
	 */
	protected final void inMain(final Function1<? super SharedState, Unit> action) {
		sharedState.getHandler().post(() -> {
			try {
				action.invoke(sharedState);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}

	public final void request() {
		BillingClient bc = sharedState.getBillingClient();
		if (bc != null) {
			onRequest(bc);
		}
	}

	public Flow(SharedState sharedState) {
		this.sharedState = sharedState;
	}
}
