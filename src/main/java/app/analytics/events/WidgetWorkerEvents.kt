/*
 * Builds bare events for the updates a widget worker can report: log and state updates from
 * remote, local and watch sources, plus device unregistration. Each source has its own log and
 * state pair, so seven names cover three sources and one unregistration.
 */
package app.analytics.events

object WidgetWorkerEvents {
    fun widgetWorkerUpdatedRemoteLog() =
        AnalyticsEvent("widget_worker_updated_remote_log")

    fun widgetWorkerUpdatedRemoteState() =
        AnalyticsEvent("widget_worker_updated_remote_state")

    fun widgetWorkerUpdatedLocalLog() =
        AnalyticsEvent("widget_worker_updated_local_log")

    fun widgetWorkerUpdatedLocalState() =
        AnalyticsEvent("widget_worker_updated_local_state")

    fun widgetWorkerUnregisteredDevice() =
        AnalyticsEvent("widget_worker_unregistered_device")

    fun widgetWorkerUpdatedWatchLog() =
        AnalyticsEvent("widget_worker_updated_watch_log")

    fun widgetWorkerUpdatedWatchState() =
        AnalyticsEvent("widget_worker_updated_watch_state")
}
