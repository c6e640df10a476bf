package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Play Billing's PurchaseHistoryRecord.
 */
public final class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;

    /**
     * Play Billing builds this from JSON and a signature.
     */
    public PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
