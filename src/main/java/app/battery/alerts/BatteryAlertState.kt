/*
 * Exposes battery alert flags, levels and timestamps as properties backed by EnumPrefs, each
 * reading or writing its own key on every access, so nothing is cached in the instance.
 */
package app.battery.alerts

import app.prefs.EnumPrefs

class BatteryAlertState(
        private val preferences: EnumPrefs
) {

    var isChargePredicted: Boolean
        get() = preferences.getBoolean("chargePredicted", false)
        set(value) {
            preferences.putBoolean("chargePredicted", value)
        }

    var isDischargePredicted: Boolean
        get() = preferences.getBoolean("dischargePredicted", false)
        set(value) {
            preferences.putBoolean("dischargePredicted", value)
        }

    var chargeWarned: Int
        get() = preferences.getInt("chargeWarned", 0)
        set(value) {
            preferences.putInt("chargeWarned", value)
        }

    /**
     * Unset default is 100, the opposite end from chargeWarned's default of 0.
     */
    var dischargeWarned: Int
        get() = preferences.getInt("dischargeWarned", 100)
        set(value) {
            preferences.putInt("dischargeWarned", value)
        }

    var lastUpdateMs: Long
        get() = preferences.getLong("lastUpdateMs", 0L)
        set(value) {
            preferences.putLong("lastUpdateMs", value)
        }

    /**
     * Reads -1 until a value has been written, unlike lastUpdateMs, which defaults to 0.
     */
    var temperatureWarnedMs: Long
        get() = preferences.getLong("temperatureWarnedMs", -1L)
        set(value) {
            preferences.putLong("temperatureWarnedMs", value)
        }

    companion object

}
