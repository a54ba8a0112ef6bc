/*
 * Stores each of several enum settings in shared preferences as its ordinal and reads it back
 * through the enum's own conversion function. Each setter writes with putInt and commits
 * synchronously. Each getter reads with getInt, passing the default's ordinal, and converts the
 * stored number. The two halves share only the key and the ordinal scheme, so a value stays
 * readable only while the enum keeps its constants in the same declaration order.
 */
package app.prefs

import android.content.Context
import formats.AlertLevel
import formats.AlertType
import app.common.SortOrder
import app.config2.AxisMode
import app.config2.DeviceInfoStatsArrangement
import accuracy.AccuracyMode
import app.solar.ThemeSetting
import app.widget.ColorSetting
import app.widget.WidgetTheme
import units.ElectricPotentialUnit
import units.TemperatureUnit
import device.type.DeviceType

/** Shared preferences class with the ability to persist [Enum]s. */
public open class EnumPrefs(context: Context, filename: String) : SharedPrefs(context, filename) {
    /**
     * Stores value.ordinal, not a name, so inserting or reordering ThemeSetting constants changes
     * which constant an already stored number maps to. commit blocks until the write finishes, and
     * its result is ignored.
     */
    public fun setThemeSetting(key: String, value: ThemeSetting) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setAlertLevel(key: String, value: AlertLevel) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setDeviceInfoStatsArrangement(key: String, value: DeviceInfoStatsArrangement) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setElectricPotentialUnit(key: String, value: ElectricPotentialUnit) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    /**
     * Same setter pattern as above: one putInt of the ordinal per call, each in its own committed
     * edit.
     */
    public fun setSortOrder(key: String, value: SortOrder) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setDeviceType(key: String, value: DeviceType) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setAccuracyMode(key: String, value: AccuracyMode) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setAxisMode(key: String, value: AxisMode) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setTemperatureUnit(key: String, value: TemperatureUnit) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setAlertType(key: String, value: AlertType) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    /**
     * A missing key yields defaultValue.ordinal, which passes the check and goes through
     * fromOrdinal, so the default comes back after a round trip rather than directly. Only a
     * stored negative number returns defaultValue unchanged. Example: with the key absent and a
     * default whose ordinal is 1, the result is fromOrdinal(1).
     */
    public fun getThemeSetting(key: String, defaultValue: ThemeSetting): ThemeSetting {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) ThemeSetting.fromOrdinal(style) else defaultValue
    }

    public fun setColorSetting(key: String, value: ColorSetting) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    public fun setWidgetTheme(key: String, value: WidgetTheme) {
        getPrefs().edit().putInt(key, value.ordinal).commit()
    }

    /**
     * Same scheme as getThemeSetting but converted with AlertLevel.fromValue, so fromValue must
     * accept the numbers that setAlertLevel writes, which are ordinals.
     */
    public fun getAlertLevel(key: String, defaultValue: AlertLevel): AlertLevel {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) AlertLevel.fromValue(style) else defaultValue
    }

    /**
     * Converted with fromIndex; a stored -1 or any lower number returns defaultValue.
     */
    public fun getDeviceInfoStatsArrangement(key: String, defaultValue: DeviceInfoStatsArrangement): DeviceInfoStatsArrangement {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) DeviceInfoStatsArrangement.fromIndex(style) else defaultValue
    }

    public fun getElectricPotentialUnit(key: String, defaultValue: ElectricPotentialUnit): ElectricPotentialUnit {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) ElectricPotentialUnit.fromValue(style) else defaultValue
    }

    public fun getSortOrder(key: String, defaultValue: SortOrder): SortOrder {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) SortOrder.fromOrdinal(style) else defaultValue
    }

    public fun getDeviceType(key: String, defaultValue: DeviceType): DeviceType {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        // Unlike the other getters, this converts with DeviceType.fromCode. It receives the
        // ordinal that setDeviceType wrote.
        return if (style > -1) DeviceType.fromCode(style) else defaultValue
    }

    public fun getAccuracyMode(key: String, defaultValue: AccuracyMode): AccuracyMode {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) AccuracyMode.fromValue(style) else defaultValue
    }

    public fun getAxisMode(key: String, defaultValue: AxisMode): AxisMode {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) AxisMode.fromValue(style) else defaultValue
    }

    public fun getTemperatureUnit(key: String, defaultValue: TemperatureUnit): TemperatureUnit {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) TemperatureUnit.fromValue(style) else defaultValue
    }

    public fun getAlertType(key: String, defaultValue: AlertType): AlertType {
        val style = getPrefs().getInt(key, defaultValue.ordinal)
        return if (style > -1) AlertType.fromValue(style) else defaultValue
    }

    /**
     * A key written by a setter for another enum still reads as an Int here and is converted by
     * ColorSetting.fromValue, because only the key ties a stored number to its type.
     */
    public fun getColorSetting(key: String, defaultValue: ColorSetting): ColorSetting {
        val mode = getPrefs().getInt(key, defaultValue.ordinal)
        return if (mode > -1) ColorSetting.fromValue(mode) else defaultValue
    }

    public fun getWidgetTheme(key: String, defaultValue: WidgetTheme): WidgetTheme {
        val mode = getPrefs().getInt(key, defaultValue.ordinal)
        return if (mode > -1) WidgetTheme.fromValue(mode) else defaultValue
    }

    public companion object {
        public const val DEFAULT_MODE: Int = 0
    }
}
