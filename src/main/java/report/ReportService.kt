/*
 * Stores the device type as a Crashlytics custom key, its enum name in lower case; a later call
 * replaces the value.
 */
package report

import app.analytics.events.DeviceType
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Tags crash reports with the kind of device the app runs on.
 */
class ReportService(private val crashlytics: FirebaseCrashlytics) {
    fun setDeviceType(deviceType: DeviceType) {
        crashlytics.setCustomKey("device_type", deviceType.name.lowercase())
    }
}
