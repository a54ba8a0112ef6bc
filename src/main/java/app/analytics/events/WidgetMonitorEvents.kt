package app.analytics.events

/**
 * Analytics events for the widget monitor.
 */
object WidgetMonitorEvents {

    /**
     * Logged when the minimum refresh interval of the widget monitor is enforced.
     */
    fun minimumIntervalEnforced(): AnalyticsEvent {
        // The event has no parameters, so the enforced interval is not logged.
        return AnalyticsEvent("widget_monitor_minimum_interval_enforced")
    }
}
