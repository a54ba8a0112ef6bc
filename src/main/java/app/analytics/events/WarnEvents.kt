package app.analytics.events

import app.ext.camelToSnakeCase
import app.ext.take
import app.status.MonitorStatus as WarnType

object WarnEvents {

    // The event name is cut to at most 40 characters.
    fun warnEvent(type: WarnType?): AnalyticsEvent {
        // A null type falls back to the name "none" before snake-case conversion.
        val eventName = String.format("warn_" + camelToSnakeCase(type?.name ?: "none"))
        val finalName = take(eventName, 40)
        return AnalyticsEvent(finalName)
    }

}
