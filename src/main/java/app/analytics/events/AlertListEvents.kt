/*
 * Builds the one event logged when the alert list fails to load.
 */
package app.analytics.events

object AlertListEvents {
    fun alertListLoadError() =
        AnalyticsEvent("alert_list_load_error")
}
