/*
 * Pairs a special offer's display label with its expiry time.
 */
package app.billing3

data class SpecialOfferDetails(
    val label: String,
    val expiryTime: Long
)
