/*
 * Defines the contract that an analytics backend implements for recording events, exceptions and
 * the user's device type.
 */
package analytics

import app.analytics.events.DeviceType
import app.analytics.events.AnalyticsEvent as Event

interface AnalyticsTracker {
    fun logException(throwable: Throwable)
    fun logEvents(vararg event: Event)
    fun logEventWithException(event: Event, throwable: Throwable)
    fun setUserDeviceType(userDeviceType: DeviceType)
}
