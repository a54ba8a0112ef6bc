/*
 * Adapts cloud events into analytics events, passing each event's key and bundle unchanged to the
 * tracker.
 */
package analytics

import app.analytics.events.AnalyticsEvent as Event
import app.cloud.events.AuthProvider
import app.cloud.events.CloudEvent

internal class AnalyticsEventForwarder(
    private val analytics: AnalyticsTracker
) : AuthProvider {
    override fun track(event: CloudEvent) {
        analytics.logEvents(
            Event(event.key, event.bundle)
        )
    }
}
