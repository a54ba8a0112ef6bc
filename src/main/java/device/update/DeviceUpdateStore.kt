package device.update

import app.prefs.EnumPrefs

class DeviceUpdateStore(private val preferences: EnumPrefs) {
    companion object;

    /**
     * Stored last-update time for the device, or -1 if none was stored.
     */
    fun getLastUpdated(deviceId: String): Long =
        preferences.getLong("${deviceId}__updated", -1)

    /**
     * Writes under the same "<deviceId>__updated" key that getLastUpdated reads.
     */
    fun setLastUpdated(deviceId: String, millis: Long) {
        preferences.putLong2("${deviceId}__updated", millis)
    }
}
