/*
 * Builds one bare event per monitor restart: combined, remote charge and remote interval.
 */
package app.analytics.events

object RestartEvents {
    fun restartCombinedMonitor() =
        AnalyticsEvent("restart_combined_monitor")

    fun restartRemoteChargeMonitor() =
        AnalyticsEvent("restart_remote_charge_monitor")

    fun restartRemoteIntervalMonitor() =
        AnalyticsEvent("restart_remote_interval_monitor")
}
