package com.android.billingclient.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (not served here). It connects OK, knows the
 * "remove_ads" product and answers from StandInStore, which is unpaid unless a test says
 * otherwise. launchBillingFlow only shows a plain dialog: it buys nothing.
 */
public class BillingClient {
    private static final int OK = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    void purchasesUpdated(Purchase purchase) {
        listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(purchase));
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        synchronized (StandInStore.class) {
            StandInStore.connectedClients.add(this);
        }
        StandInStore.answer(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public void endConnection() {
        synchronized (StandInStore.class) {
            StandInStore.connectedClients.remove(this);
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new AlertDialog.Builder(activity)
                .setTitle("Google Play")
                .setMessage(params.skuDetails.getSku() + ": nothing can be bought here")
                .setPositiveButton("Close", null)
                .show();
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        synchronized (StandInStore.class) {
            for (Purchase purchase : StandInStore.purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        StandInStore.answer(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    /**
     * skuType is ignored, so every stored purchase is returned; Play Billing returns only
     * purchases of the given type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned;
        synchronized (StandInStore.class) {
            owned = new ArrayList<>(StandInStore.purchases);
        }
        StandInStore.answer(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK), owned));
    }

    /**
     * skuType is ignored here too.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        final List<PurchaseHistoryRecord> records;
        synchronized (StandInStore.class) {
            records = new ArrayList<>(StandInStore.history);
        }
        StandInStore.answer(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(OK), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (params.skus.contains(StandInStore.REMOVE_ADS_SKU)) {
            details.add(new SkuDetails(StandInStore.REMOVE_ADS_SKU));
        }
        StandInStore.answer(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks: Play Billing's build throws when no listener is set or pending purchases are
         * not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
