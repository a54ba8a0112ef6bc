/*
 * Holds one subscription purchase as plain data. period() turns the product id's last
 * underscore-separated part into an ISO 8601 billing period.
 */
package app.billing3

data class ActiveSubscription(
    val premiumLevel: Int,
    val purchaseTime: Long,
    val verifiedAt: Long,
    val isAutoRenewing: Boolean,
    val isUnlocked: Boolean,
    val isOnHold: Boolean,
    val isPaused: Boolean,
    val activeSku: String?,
    val purchaseToken: String?
) {

    /**
     * The ISO 8601 billing period of the active product, read from its suffix; P1M otherwise.
     */
    fun period(): String = when (activeSku?.substringAfterLast('_')) {
        "12mo" -> "P1Y"
        "6mo" -> "P6M"
        "3mo" -> "P3M"
        else -> "P1M"
    }

    companion object {

        /**
         * Stands for no subscription: level 0, times of -1 and null product and token, so its
         * period() gives P1M.
         */
        val EMPTY  = ActiveSubscription(
            premiumLevel = 0, purchaseTime = -1L, verifiedAt = -1L, isAutoRenewing = false,
            isUnlocked = false, isOnHold = false, isPaused =  false,
            activeSku = null, purchaseToken = null,
        )
    }
}
