/*
 * Holds one verified purchase with its timing, product and origin; activity is checked against the
 * current clock, and a null expiry counts as never expiring.
 */
package billing7

import java.util.concurrent.TimeUnit

data class PurchaseRecord(
    val id: String,
    val orderId: String?,
    val purchaseToken: String?,
    val purchaseTime: Long,
    val expiryTime: Long?,
    val verifiedAt: Long,
    val productId: String?,
    val type: ProductType,
    val origin: Origin,
    val dbVersion: Int = 41
) {
    private val termTenth: Long? = expiryTime?.let { (it - purchaseTime) / 10 }
    private val termMillis: Long? = expiryTime?.let { it - purchaseTime }
    /**
     * Fixed when the record is built, so it does not shrink as time passes; the conversion
     * truncates, so 90 minutes left gives 1, and the value goes negative once expired.
     */
    val remainingHours: Long? =
        expiryTime?.let { TimeUnit.MILLISECONDS.toHours(it - System.currentTimeMillis()) }

    val isActive: Boolean
        get() = expiryTime == null || expiryTime > System.currentTimeMillis()

    enum class Origin(val code: String) {
        Unknown("W&N"),

        GooglePlayBilling("GPA"),

        External("EXT")
    }

    enum class ProductType {
        UserLicense,
        AddOn
    }
}
