/*
 * Holds one user licence purchase as plain data, including its expiry time; EMPTY stands for no
 * licence, with level 0, times of -1 and null ids and token.
 */
package app.billing3

import java.util.concurrent.TimeUnit

data class ActiveUserLicense(
    val premiumLevel: Int,
    val purchaseTime: Long,
    val expiryTime: Long,
    val verifiedAt: Long,
    val productId: String?,
    val orderId: String?,
    val purchaseToken: String?
) {

    private val hoursUntilExpiry = TimeUnit.MILLISECONDS.toHours(expiryTime - System.currentTimeMillis())

    companion object {

        val EMPTY = ActiveUserLicense(
            premiumLevel = 0, purchaseTime = -1L, expiryTime = -1L, verifiedAt = -1L,
            productId = null, orderId = null, purchaseToken = null,
        )
    }
}
