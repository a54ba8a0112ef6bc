// Stand-in for Play Billing's product details, part of the billing stand-in (BillingClient.java):
// a one-time offer for in-app products, one base-plan offer of one pricing phase for subscriptions.
// Only what the app reads. Compiled over the served class of that name.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String productId;
    final String title;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String title, long priceMicros, String formattedPrice, String billingPeriod) {
        this.productId = productId;
        this.title = title;
        PricingPhase phase = new PricingPhase(billingPeriod, formattedPrice, priceMicros);
        boolean subs = "subs".equals(productType);
        oneTimeOffer = subs ? null : new OneTimePurchaseOfferDetails(formattedPrice);
        // The offer token here is made from the product id, for example "p1:base", where Play
        // Billing's token comes from the store with the details.
        subscriptionOffers = subs ? List.of(new SubscriptionOfferDetails(productId + ":base", new PricingPhases(List.of(phase)))) : null;
    }

    public String getProductId() { return productId; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimeOffer; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) { this.formattedPrice = formattedPrice; }

        public String getFormattedPrice() { return formattedPrice; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        // A base-plan offer carries no tags.
        public List<String> getOfferTags() { return List.of(); }
        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) { this.phases = phases; }

        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static final class PricingPhase {
        private final String billingPeriod;
        private final String formattedPrice;
        private final long priceAmountMicros;

        PricingPhase(String billingPeriod, String formattedPrice, long priceAmountMicros) {
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getBillingPeriod() { return billingPeriod; }
        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
    }
}
