/*
 * Supplies parameterless analytics events for actions on the device info screen. Each is a new
 * AnalyticsEvent with a fixed key and no bundle. Most actions are split by device kind (handheld,
 * remote or watch) into separate keys, so the key carries the kind rather than a parameter.
 */
package app.analytics.events

internal object DeviceInfoEvents {
    fun zalvoNorClicked() = AnalyticsEvent("device_info_ai_analyst_clicked")
    fun aiHealthCheckClicked() = AnalyticsEvent("device_info_ai_health_check_clicked")
    fun fullChartClicked() = AnalyticsEvent("device_info_full_chart_clicked")
    /**
     * Hidden and unhidden use separate keys instead of one event with a flag.
     */
    fun handheldHidden() = AnalyticsEvent("device_info_handheld_hidden")
    fun handheldSettings() = AnalyticsEvent("device_info_handheld_settings")
    fun handheldTroubleshooting() = AnalyticsEvent("device_info_handheld_troubleshooting")
    fun handheldUnhidden() = AnalyticsEvent("device_info_handheld_unhidden")
    fun openOnWatchClicked() = AnalyticsEvent("device_info_open_on_watch_clicked")
    fun remoteHidden() = AnalyticsEvent("device_info_remote_hidden")
    fun remoteSettings() = AnalyticsEvent("device_info_remote_settings")
    fun remoteUnhidden() = AnalyticsEvent("device_info_remote_unhidden")
    fun renameHandheld() = AnalyticsEvent("device_info_rename_handheld")
    fun renameRemote() = AnalyticsEvent("device_info_rename_remote")
    fun renameWatch() = AnalyticsEvent("device_info_rename_watch")
    fun restartMonitor() = AnalyticsEvent("device_info_restart_monitor")
    /**
     * Vibrate exists only for remote and watch devices.
     */
    fun vibrateRemoteClicked() = AnalyticsEvent("device_info_vibrate_remote_clicked")
    fun vibrateWatchClicked() = AnalyticsEvent("device_info_vibrate_watch_clicked")
    fun watchHidden() = AnalyticsEvent("device_info_watch_hidden")
    fun watchSettings() = AnalyticsEvent("device_info_watch_settings")
    fun watchUnhidden() = AnalyticsEvent("device_info_watch_unhidden")
    /**
     * Troubleshooting has a handheld key and a wearable key, but no watch or remote key.
     */
    fun wearableTroubleshooting() = AnalyticsEvent("device_info_wearable_troubleshooting")
}
