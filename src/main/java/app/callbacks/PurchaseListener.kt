/*
 * Callback told when a purchase completes, is restored or is cancelled; a cancellation carries no
 * token.
 */
package app.callbacks

interface PurchaseListener {

    fun onPurchaseCompleted(productId: String, purchaseToken: String)

    fun onPurchaseRestored(productId: String, purchaseToken: String)

    fun onPurchaseCancelled(productId: String)
}
