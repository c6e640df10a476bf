/*
 * Connects to Google Play Billing and drives the remove-ads checks. resume() builds a client and
 * starts its connection when there is none; after setup returns response code 0 it marks setup
 * finished on the handler and starts a LocalCheck, and later resumes just repeat that check.
 * Purchase updates from the client's listener go straight to JustOnPurchaseInfoFlow. Flows read
 * the client through a getter in SharedState, so they see null after a disconnect or release().
 * launchPurchase() uses the cached SkuDetails and falls back to a caller-supplied action when no
 * flow starts.
 */
package com.evsalia.wild.ads.iap;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evsalia.wild.ads.consent.EeaChecker;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class BillingHelper {
	/**
	 * Receivers for ad and pending state, called from the flows' actions on the handler thread.
	 */
	public interface Callbacks {
		void setAdsEnabled(boolean enabled);
		void setPending(boolean pending);
	}

	private final Activity activity;
	private final Handler handler;
	private final SharedState sharedState;
	/**
	 * True only after a successful setup, and reset on disconnect; resume() checks it so products
	 * are not queried on a connection that is not ready.
	 */
	private boolean setupFinished;
	private BillingClient billingClient;

	private void onJustPurchasesInfo(BillingResult billingResult, List<? extends Purchase> purchases) {
		new JustOnPurchaseInfoFlow(sharedState, billingResult, purchases).perform();
	}

	/**
	 * Runs the action on the handler, printing rather than rethrowing any throwable so one failure
	 * cannot break the handler's thread.
	 */
	private void postMain(final Runnable action) {
		handler.post(() -> {
			try {
				action.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
	}

	private void queryAvailableProducts() {
		new LocalCheck(sharedState, true).request();
	}

	private void setUpBillingClient() {
		BillingClient client = BillingClient.newBuilder(activity)
			.setListener((r, p) -> {
				try {
					onJustPurchasesInfo(r, p);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			})
			.enablePendingPurchases()
			.build();
		billingClient = client;
		if (client != null) {
			client.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
					// Clearing the client on disconnect makes the next resume() build a new one;
					// the writes go through the handler to stay on the same thread as the other
					// state changes.
					BillingHelper.this.postMain(() -> {
						BillingHelper.this.setupFinished = false;
						BillingHelper.this.billingClient = null;
					});
				}

				@Override
				public void onBillingSetupFinished(BillingResult result) {
					// Any code other than 0 (OK) leaves setupFinished false while billingClient
					// stays set, so resume() neither rebuilds the client nor queries until a
					// disconnect clears it.
					if (result.getResponseCode() == 0) {
						BillingHelper.this.postMain(() -> {
							BillingHelper.this.setupFinished = true;
							BillingHelper.this.queryAvailableProducts();
						});
					}
				}
			});
		}
	}

	public final void launchPurchase(Runnable onNotReady) {
		// Stays null when there are no SkuDetails, no client or no result; any returned code, even
		// an error code, counts as started and skips onNotReady.
		Integer code = null;
		SkuDetails details = sharedState.getSkuDetails();
		if (details != null) {
			BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
			if (EeaChecker.INSTANCE.isUserFromEeaOrUnknown(activity)) {
				params.setIsOfferPersonalized(true);
			}
			BillingClient bc = this.billingClient;
			if (bc != null) {
				BillingResult result = bc.launchBillingFlow(activity, params.build());
				if (result != null) {
					code = result.getResponseCode();
				}
			}
		}
		// No billing flow could be started
		if (code == null) {
			onNotReady.run();
		}
	}

	public final void release() {
		try {
			BillingClient client = this.billingClient;
			if (client != null) {
				client.endConnection();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Cleared even when endConnection throws, so the next resume() always builds a fresh
		// client.
		this.billingClient = null;
	}

	public final void resume() {
		if (this.billingClient == null) {
			try {
				setUpBillingClient();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (this.setupFinished) {
			queryAvailableProducts();
		}
	}

	public BillingHelper(Activity activity, Handler handler, Callbacks callbacks) {
		this.activity = activity;
		this.handler = handler;
		// The getter reads the field at call time, not at construction, so flows always see the
		// current client.
		this.sharedState = new SharedState(handler, new RemoveAdsIapPreferences(activity), callbacks, new Function0<BillingClient>() {
			@Override
			public final BillingClient invoke() {
				return BillingHelper.this.billingClient;
			}
		});
	}
}
