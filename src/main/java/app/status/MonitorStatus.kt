package app.status

enum class MonitorStatus {
    MonitorDisabled,
    RequestExactAlarmPermissions,
    RequestNotificationPermissions,
    InactivityDetected
}
