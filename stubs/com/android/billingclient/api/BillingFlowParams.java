// Stand-in for Play Billing's purchase flow parameters, part of the billing stand-in
// (BillingClient.java): the products to buy. The offer and the subscription a purchase would replace
// are taken and not kept, since the stand-in's flow never buys. Compiled over the served class.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParams) { this.productDetailsParams = productDetailsParams; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParams = List.of();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
            this.productDetailsParams = List.copyOf(productDetailsParams);
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) { return this; }

        /**
         * Builds even with no products set, where Play Billing's builder throws when no product
         * details are given.
         */
        public BillingFlowParams build() { return new BillingFlowParams(productDetailsParams); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) { return this; }

            /**
             * Builds even when no product details were set, where Play Billing's builder throws
             * without them.
             */
            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
        }
    }

    public static final class SubscriptionUpdateParams {
        private SubscriptionUpdateParams() {}

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            public Builder setOldPurchaseToken(String oldPurchaseToken) { return this; }

            public Builder setSubscriptionReplacementMode(int replacementMode) { return this; }

            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(); }
        }
    }
}
