/*
 * Builds bare events for the background service lifecycle: start and stop pairs for the combined,
 * remote charge and remote interval monitors, plus billing and continuity checks.
 */
package app.analytics.events

object ServiceEvents {
    fun serviceBillingCheck() =
        AnalyticsEvent("service_billing_check")

    fun serviceCombinedMonitorStarted() =
        AnalyticsEvent("service_combined_monitor_started")

    fun serviceCombinedMonitorStopped() =
        AnalyticsEvent("service_combined_monitor_stopped")

    /**
     * The continuity check has two separate outcome events, ok and restarted, instead of one event
     * with a result parameter, so reports compare two event counts.
     */
    fun serviceContinuity2CheckOk() =
        AnalyticsEvent("service_continuity2_check_ok")

    fun serviceContinuity2CheckRestarted() =
        AnalyticsEvent("service_continuity2_check_restarted")

    fun serviceContinuityWorkerLasStarted() =
        AnalyticsEvent("service_continuity_worker_las_started")

    fun serviceRemoteChargeMonitorStarted() =
        AnalyticsEvent("service_remote_charge_monitor_started")

    fun serviceRemoteChargeMonitorStopped() =
        AnalyticsEvent("service_remote_charge_monitor_stopped")

    fun serviceRemoteIntervalMonitorStarted() =
        AnalyticsEvent("service_remote_interval_monitor_started")

    fun serviceRemoteIntervalMonitorStopped() =
        AnalyticsEvent("service_remote_interval_monitor_stopped")
}
