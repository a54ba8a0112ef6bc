/*
 * Stores per-device sign-in times in a private SharedPreferences file, next to a string set of
 * device ids, so that clearDevices can find and remove each device's time key before it drops the
 * set.
 */
package app.devices2

import android.content.Context

class DeviceSignInStore(private val context: Context) {
    private val prefs by lazy { context.getSharedPreferences("em4c", Context.MODE_PRIVATE) }

    fun markSignedIn(deviceId: String, signedInTimeMs: Long) {
        // The set is copied because a set returned by SharedPreferences must not be changed in
        // place.
        val localDevices = getStringSet("local_devices").toMutableSet()
        localDevices.add(deviceId)
        putStringSet("local_devices", localDevices)

        prefs.edit().putLong("${deviceId}_signed_in", signedInTimeMs).commit()
    }

    fun clearDevices() {
        val localDevices = getStringSet("local_devices")

        val edit = prefs.edit()

        localDevices.forEach { deviceId ->
            edit.remove("${deviceId}_signed_in")
        }
        edit.remove("local_devices")

        edit.commit()
    }

    /**
     * A result of -1 means no sign-in time was stored for that id.
     */
    fun getSignInTime(deviceId: String) = prefs.getLong("${deviceId}_signed_in", -1)

    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> =
        prefs.getStringSet(key, defaultValue) ?: defaultValue

    fun putStringSet(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).commit()
    }

    companion object
}
