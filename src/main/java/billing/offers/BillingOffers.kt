/*
 * Helpers that pick subscription offers and prices out of Play Billing ProductDetails. Offers
 * without tags are treated as base-plan offers, and those with tags are matched by tag. The offer
 * lookups return null when the product has no subscription offer list.
 */
package billing.offers

import com.android.billingclient.api.ProductDetails

fun ProductDetails.findOfferWithTag(tag: String): ProductDetails.SubscriptionOfferDetails? {
    val offers = subscriptionOfferDetails
    // Returns the first matching offer in list order, or null when no offer carries the tag.
    val matchingOffer = offers?.firstOrNull { offer ->
        offer.offerTags.contains(tag)
    }
    return matchingOffer
}

fun ProductDetails.findBaseOffer(): ProductDetails.SubscriptionOfferDetails? {
    val offers = subscriptionOfferDetails
    val baseOffer = offers?.firstOrNull { offer ->
        val noOfferTags = offer.offerTags.isEmpty()
        noOfferTags
    }
    return baseOffer
}

fun ProductDetails.getBasePlanOffers(): List<ProductDetails.SubscriptionOfferDetails>? {
    val offers = subscriptionOfferDetails
    val baseOffers = offers?.filter { offer ->
        val noOfferTags = offer.offerTags.isEmpty()
        noOfferTags
    }
    return baseOffers
}

fun ProductDetails.SubscriptionOfferDetails.getOfferToken(): String {
    val token = offerToken
    return token
}

/**
 * Price of the first pricing phase in micros, for example 1990000 for 1.99. It is null when the
 * offer has no phases.
 */
fun ProductDetails.SubscriptionOfferDetails.getFirstPhasePriceMicros(): Long? {
    val firstPhase = getFirstPricingPhase()
    val priceAmountMicros = firstPhase?.priceAmountMicros
    return priceAmountMicros
}

fun ProductDetails.SubscriptionOfferDetails.getFirstPricingPhase(): ProductDetails.PricingPhase? {
    val pricingPhases = pricingPhases.pricingPhaseList
    val firstPhase = pricingPhases.firstOrNull()
    return firstPhase
}
