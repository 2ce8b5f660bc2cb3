/*
 * Stand-in for Play Billing's Purchase (see BillingClient.java): a purchase as Play's original
 * JSON, which the stand-in client never produces; only test code hands one to the app.
 */
package com.android.billingclient.api;

import com.google.gson.JsonParser;

public class Purchase {
    private final String originalJson;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return JsonParser.parseString(originalJson).getAsJsonObject().get("purchaseToken").getAsString();
    }
}
