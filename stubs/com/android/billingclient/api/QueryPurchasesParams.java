// Stand-in for Play Billing's purchase query, part of the billing stand-in (BillingClient.java):
// the product type asked for. Compiled over the served class of that name.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds with no product type, where Play Billing's builder throws then.
         */
        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
