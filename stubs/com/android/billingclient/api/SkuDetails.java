/*
 * Stand-in for Play Billing's SkuDetails (see BillingClient.java): the product found for a sku.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
