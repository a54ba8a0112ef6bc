/*
 * Keeps the display count in prefs, so it survives restarts. Each displayDialog raises the count,
 * logs it to analytics, then calls the current listener, if one is set.
 */
package app.promo

import analytics.AnalyticsTracker
import app.analytics.events.DeviceListEvents
import app.prefs.SharedPrefs

/**
 * Shows the cloud notification forwarding promo dialog through its listener and remembers in
 * prefs how often it was shown.
 */
class ErrorReporter(
    private val prefs: SharedPrefs,
    private val analytics: AnalyticsTracker
) {
    companion object {
        private const val DISPLAY_COUNT = "rnf_promo_display_count_v1"
    }

    private var onDisplay: (() -> Unit)? = null

    /**
     * Nothing is cached: every access goes straight to prefs, so += is a read followed by a write.
     */
    private var displayCount: Int
        get() = prefs.getInt(DISPLAY_COUNT, 0)
        set(value) = prefs.putInt(DISPLAY_COUNT, value)

    fun hasBeenDisplayed(): Boolean = displayCount > 0

    fun displayDialog() {
        // The count is raised before logging, so the first display logs 1.
        displayCount += 1
        analytics.logEvents(DeviceListEvents.cloudRnfPromoDialogShown(displayCount))
        onDisplay?.invoke()
    }

    /**
     * Pass null to remove the listener.
     */
    fun subscribe(listener: (() -> Unit)?) {
        onDisplay = listener
    }
}
