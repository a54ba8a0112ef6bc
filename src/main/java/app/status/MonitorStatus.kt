/*
 * Names the warnings the monitor can raise and maps each one to its title and message string ids.
 * Both when blocks are exhaustive without an else branch, so a new status will not compile until
 * it has both strings.
 */
package app.status

import com.belverel.sw.ion.R

enum class MonitorStatus {
    MonitorDisabled,
    RequestExactAlarmPermissions,
    RequestNotificationPermissions,
    InactivityDetected;

    fun title(): Int = when (this) {
        MonitorDisabled -> R.string.monitor_warning_disabled_title
        RequestExactAlarmPermissions -> R.string.monitor_warning_exact_alarm_title
        RequestNotificationPermissions -> R.string.monitor_warning_notifications_title
        InactivityDetected -> R.string.monitor_warning_inactivity_title
    }

    fun message(): Int = when (this) {
        MonitorDisabled -> R.string.monitor_warning_disabled_message
        RequestExactAlarmPermissions -> R.string.monitor_warning_exact_alarm_message
        RequestNotificationPermissions -> R.string.monitor_warning_notifications_message
        InactivityDetected -> R.string.monitor_warning_inactivity_message
    }
}
