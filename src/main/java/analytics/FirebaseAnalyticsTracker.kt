/*
 * Sends analytics to Firebase. Events go to Firebase Analytics by key and bundle, exceptions go to
 * Crashlytics, and the device type is stored as a lowercase user property.
 */
package analytics

import app.analytics.events.DeviceType
import app.analytics.events.AnalyticsEvent as Event
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class FirebaseAnalyticsTracker(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val firebaseCrashlytics: FirebaseCrashlytics
) : AnalyticsTracker {

    override fun setUserDeviceType(userDeviceType: DeviceType) {
        // The enum constant's name is lowercased before it is stored.
        firebaseAnalytics.setUserProperty("device_type", userDeviceType.name.lowercase())
    }

    override fun logEvents(vararg event: Event) {
        event.forEach { entry ->
            firebaseAnalytics.logEvent(entry.key, entry.bundle)
        }
    }

    override fun logEventWithException(event: Event, throwable: Throwable) {
        // The event is logged before the exception is recorded.
        logEvents(event)
        logException(throwable)
    }

    override fun logException(throwable: Throwable) {
        firebaseCrashlytics.recordException(throwable)
    }
}
