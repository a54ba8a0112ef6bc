/*
 * Provides six parameterless events, one for each request, grant and deny of the two permissions.
 * The exact alarm event names keep the set_ part that the function names drop.
 */
package app.analytics.events

/**
 * Analytics events for the notification permission and the exact alarm permission.
 */
object PermissionEvents {

    /**
     * Each call returns a new event; none of these builders reads the permission state itself.
     */
    fun notificationsGranted(): AnalyticsEvent {
        return AnalyticsEvent("permissions_notifications_granted")
    }

    fun notificationsDenied(): AnalyticsEvent {
        return AnalyticsEvent("permissions_notifications_denied")
    }

    fun exactAlarmDenied(): AnalyticsEvent {
        return AnalyticsEvent("permissions_set_exact_alarm_denied")
    }

    fun exactAlarmGranted(): AnalyticsEvent {
        return AnalyticsEvent("permissions_set_exact_alarm_granted")
    }

    fun notificationsRequested(): AnalyticsEvent {
        return AnalyticsEvent("permissions_notifications_requested")
    }

    fun exactAlarmRequested(): AnalyticsEvent {
        return AnalyticsEvent("permissions_set_exact_alarm_requested")
    }
}
