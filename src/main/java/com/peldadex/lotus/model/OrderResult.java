/*
 * Result of a purchase order: the new balance, the VIP expiry, and the order and product IDs.
 */
package com.peldadex.lotus.model;

public class OrderResult {
    public long balance;
    public long vipExpirationTime;
    public String orderId;
    public String productId;
}
