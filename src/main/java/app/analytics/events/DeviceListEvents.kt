/*
 * Builds analytics events for the device list screen. Only the promo dialog event carries a
 * parameter, trigger_count, as an Int.
 */
package app.analytics.events

import android.os.Bundle

internal object DeviceListEvents {
    fun loadError() = AnalyticsEvent("device_list_load_error")

    fun cloudRnfPromoDialogShown(triggerCount: Int) = AnalyticsEvent(
        "device_list_cloudrnf_promo_dialog_shown",
        Bundle().apply { putInt("trigger_count", triggerCount) }
    )

    fun viewed() = AnalyticsEvent("device_list_viewed")
}
