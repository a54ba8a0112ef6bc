/*
 * Describes one purchasable offer: its ProductDetails, display price and ordinal, plus an optional
 * offer token, discount percent and special offer.
 */
package app.billing3

import com.android.billingclient.api.ProductDetails

data class ProductOfferModel(
    val productId: String,
    val productDetails: ProductDetails,
    val offerToken: String? = null,
    val offerName: String,
    val formattedPrice: String,
    val isActiveSubscription: Boolean,
    val ordinal: Int,
    val discountPercent: Double?,
    val specialOffer: SpecialOfferDetails? = null,
)
