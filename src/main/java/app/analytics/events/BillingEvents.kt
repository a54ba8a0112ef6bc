/*
 * Builds billing events; only acknowledgement carries parameters.
 */
package app.analytics.events

import android.os.Bundle

object BillingEvents {
    /**
     * The months key is left out of the Bundle when months is null, while the device count is
     * always sent as text, so 2 becomes "2".
     */
    fun billingAcknowledged(months: String?, wearableDeviceCount: Int): AnalyticsEvent {
        val bundle = Bundle()
        if (months != null) {
            bundle.putString("months", months)
        }
        bundle.putString("wearable_device_count", wearableDeviceCount.toString())
        return AnalyticsEvent("billing_acknowledged", bundle)
    }

    fun billingRevoked() =
        AnalyticsEvent("billing_revoked")

    fun billingV1DecryptionFailed() =
        AnalyticsEvent("billing_v1_decryption_failed")

    fun billingV1EncryptionFailed() =
        AnalyticsEvent("billing_v1_encryption_failed")
}
