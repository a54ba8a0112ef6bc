// Stand-in for Play Billing's purchase record, part of the billing stand-in (BillingClient.java):
// only what the app reads. Compiled over the served class of that name.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean autoRenewing;
    boolean acknowledged;

    Purchase(String productId, String productType, String orderId, String purchaseToken, long purchaseTime, boolean autoRenewing) {
        this.productId = productId;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
    }

    public List<String> getProducts() { return List.of(productId); }
    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public long getPurchaseTime() { return purchaseTime; }
    /**
     * Always PURCHASED here, where Play Billing's record can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAutoRenewing() { return autoRenewing; }
    public boolean isAcknowledged() { return acknowledged; }
}
