package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's SkuDetails: only the product id.
 */
public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
