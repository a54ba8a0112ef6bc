/*
 * Builds action strings by appending a suffix to the application id plus ".request". For example,
 * the id "app.x" gives "app.x.request.state". Each string is computed once, when the instance is
 * constructed.
 */
package com.belverel.galsalia.cloud.requests

class CloudDeviceActions(applicationId: String) {

    private val baseAction = "${applicationId}.request"

    val stateAction = "${baseAction}.state"
    val deviceInfoAction = "${baseAction}.device_info"
    val logAction = "${baseAction}.log"
    val deviceInfoChangedAction = "${baseAction}.device_info_changed"
    val notificationAction = "${baseAction}.notification"
    val monitorConfigRequestedAction = "${baseAction}.monitor_config_requested"
    val monitorConfigUpdatedAction = "${baseAction}.monitor_config_updated"
    val vibrateAction = "${baseAction}.vibrate"
    private val locationAction = "${baseAction}.location"
    val restartMonitorsAction = "${baseAction}.restart_monitors"
}
