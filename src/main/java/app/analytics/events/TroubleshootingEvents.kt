/*
 * Builds bare events for a troubleshooting screen, one for each action offered, such as permission
 * shortcuts, monitor restart, settings review and FAQ, plus separate handheld and wearable check
 * events.
 */
package app.analytics.events

object TroubleshootingEvents {
    fun troubleshootingAccuracySettingClicked() =
        AnalyticsEvent("troubleshooting_accuracy_setting_clicked")

    fun troubleshootingChangeMonitorInterval() =
        AnalyticsEvent("troubleshooting_change_monitor_interval")

    fun troubleshootingPowerMgmtClicked() =
        AnalyticsEvent("troubleshooting_power_mgmt_clicked")

    fun troubleshootingAlarmPermissionClicked() =
        AnalyticsEvent("troubleshooting_alarm_permission_clicked")

    fun troubleshootingFaqClicked() =
        AnalyticsEvent("troubleshooting_faq_clicked")

    /**
     * Handheld and wearable checks use two event names instead of one event with a DeviceType
     * parameter, so each device kind is counted under its own name.
     */
    fun troubleshootingHandheldCheck() =
        AnalyticsEvent("troubleshooting_handheld_check")

    fun troubleshootingNotifPermissionClicked() =
        AnalyticsEvent("troubleshooting_notif_permission_clicked")

    fun troubleshootingOpenAppSettings() =
        AnalyticsEvent("troubleshooting_open_app_settings")

    /**
     * Like every event here, this one has no parameters, so only how often it happens is recorded.
     */
    fun troubleshootingRestartMonitorClicked() =
        AnalyticsEvent("troubleshooting_restart_monitor_clicked")

    fun troubleshootingReviewMonitorSettings() =
        AnalyticsEvent("troubleshooting_review_monitor_settings")

    fun troubleshootingWearableCheck() =
        AnalyticsEvent("troubleshooting_wearable_check")
}
