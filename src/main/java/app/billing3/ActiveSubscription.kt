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
    companion object {

        /**
         * Placeholder with no purchase: times are -1, level 0, and sku and token are null.
         */
        val EMPTY  = ActiveSubscription(
            premiumLevel = 0, purchaseTime = -1L, verifiedAt = -1L, isAutoRenewing = false,
            isUnlocked = false, isOnHold = false, isPaused =  false,
            activeSku = null, purchaseToken = null,
        )
    }
}
