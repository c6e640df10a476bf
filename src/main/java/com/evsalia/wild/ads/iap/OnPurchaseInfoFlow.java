/*
 * Shared handling for purchase lists from a query or from the listener. It finds remove_ads
 * purchases and posts one state update per match to the handler, setting the pending flag,
 * acknowledging, storing the token and switching ads. The boolean result says whether a completed
 * purchase was found.
 */
package com.evsalia.wild.ads.iap;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

abstract class OnPurchaseInfoFlow extends Flow {
	/**
	 * The acknowledge result is only logged; nothing happens when the client is already gone.
	 */
	final void ack(BillingClient bc, String token) {
		final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
			.setPurchaseToken(token)
			.build();
		if (bc != null) {
			bc.acknowledgePurchase(acknowledgePurchaseParams, r -> {
				Log.v("BillingHelper", "response code: " + r.getResponseCode());
			});
		}
	}

	// Returns true when the remove-ads purchase is completed
	private boolean handleNonConsumablePurchase(Purchase purchase) {
		boolean isRemoveAds = purchase.getSkus().contains("remove_ads");
		if (!isRemoveAds) {
			return false;
		}
		// The Billing library's purchase states: 1 is PURCHASED and 2 is PENDING.
		final boolean isPending = purchase.getPurchaseState() == 2;
		final boolean isOk = purchase.getPurchaseState() == 1;
		boolean isAck = purchase.isAcknowledged();
		// Only a completed purchase keeps its token; a pending one stores null, which clears the
		// stored id without resetting the launch counter.
		final String token = isOk ? purchase.getPurchaseToken() : null;
		class PurchaseStateAction extends Lambda implements Function1 {
			final boolean isPending;
			final boolean isOk;
			final boolean isAck;
			final String token;
			final OnPurchaseInfoFlow owner;

			public final void invoke(SharedState it) {
				it.getCallbacks().setPending(this.isPending);
				// Only a completed purchase that is not yet acknowledged gets acknowledged, so
				// repeated checks do not send it again.
				if (this.isOk && !this.isAck && (this.token != null)) {
					this.owner.ack(it.getBillingClient(), this.token);
				}
				it.getPrefs().setLastPurchaseId(this.token);
				// Ads are turned off only for a completed purchase; a pending one turns them back
				// on.
				it.getCallbacks().setAdsEnabled(!this.isOk);
			}

			PurchaseStateAction(boolean isPending, boolean isOk, boolean isAck, String token, OnPurchaseInfoFlow owner) {
				super(1);
				this.isPending = isPending;
				this.isOk = isOk;
				this.isAck = isAck;
				this.token = token;
				this.owner = owner;
			}

			@Override
			public Object invoke(Object o) {
				invoke((SharedState) o);
				return Unit.INSTANCE;
			}
		}
		inMain(new PurchaseStateAction(isPending, isOk, isAck, token, this));
		// Returned at once, before the posted action runs on the handler.
		return isOk;
	}

	protected final boolean onPurchasesInfo(BillingResult r, List<? extends Purchase> list) {
		// A non-OK code returns false without touching state, so LocalCheck goes on to the product
		// and history follow-ups.
		if (r.getResponseCode() == 0) {
			Iterator iterator = fl(list).iterator();
			boolean found = false;

			// Pending remove_ads purchases still post updates but do not stop the loop. For
			// example, [pending, purchased] posts two actions, and the last one leaves pending
			// false and ads off.
			while(iterator.hasNext()) {
				Purchase purchase = (Purchase)iterator.next();
				found = found || handleNonConsumablePurchase(purchase);
				if (found) {
					break;
				}
			}
			return found;
		} else {
			return false;
		}
	}

	public OnPurchaseInfoFlow(SharedState sharedState) {
		super(sharedState);
	}
}
