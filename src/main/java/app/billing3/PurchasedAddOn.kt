/*
 * Records one verified add-on purchase; expiryTime, orderId and purchaseToken may be null.
 */
package app.billing3

data class PurchasedAddOn(
    val purchaseTime: Long,
    val expiryTime: Long?,
    val verifiedAt: Long,
    val productId: String,
    val orderId: String?,
    val purchaseToken: String?
)
