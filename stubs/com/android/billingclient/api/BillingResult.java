/*
 * Stand-in for Play Billing's BillingResult (see BillingClient.java).
 */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        /**
         * build hands back the one result this builder made, so setting a code after build also
         * changes a result already built; Play Billing's builder makes a new BillingResult on each
         * build.
         */
        public BillingResult build() {
            return result;
        }
    }
}
