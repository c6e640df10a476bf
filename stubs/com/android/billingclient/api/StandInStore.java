package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in only (no such class in Play Billing): the store behind the stand-in BillingClient.
 * It sells nothing by itself; the user is unpaid, with no purchases and no history, until a
 * test's own call adds them.
 */
public final class StandInStore {
    static final String REMOVE_ADS_SKU = "remove_ads";

    static final List<Purchase> purchases = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    static final List<BillingClient> connectedClients = new ArrayList<>();

    private StandInStore() {
    }

    /** Billing answers on the main thread. */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * For tests only: the purchase completes (or stays pending, as its state says), is owned from
     * now on, and each connected client's purchase listener hears of it.
     */
    public static synchronized void purchaseForTest(final Purchase purchase) {
        purchases.add(purchase);
        for (final BillingClient client : connectedClients) {
            answer(() -> client.purchasesUpdated(purchase));
        }
    }

    /** For tests only: adds a record to the purchase history. */
    public static synchronized void addHistoryForTest(PurchaseHistoryRecord record) {
        history.add(record);
    }

    /** For tests only: back to the unpaid user. */
    public static synchronized void resetForTest() {
        purchases.clear();
        history.clear();
        connectedClients.clear();
    }
}
