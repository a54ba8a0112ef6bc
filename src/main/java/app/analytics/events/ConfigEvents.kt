/*
 * Builds analytics events for settings changes, each a new AnalyticsEvent whose key starts with
 * config_. Boolean toggles go through onOff and are stored as a string under enabled. Most numbers
 * are turned into strings with toString, while a few, such as days, range and value, stay Int.
 * Enum settings are sent by name, some lowercased and some as declared. Optional thresholds and
 * levels are added only when they are non-null, so whatever receives the event must handle a
 * missing key.
 */
package app.analytics.events

import android.os.Bundle
import app.config2.AxisMode
import app.config2.DeviceInfoStatsArrangement
import app.common.SortOrder
import app.ext.onOff
import app.format.PercentFormatter
import device.type.DeviceType
import accuracy.AccuracyMode
import app.solar.ThemeSetting
import formats.AlertType
import units.ElectricPotentialUnit
import units.TemperatureUnit
import kotlin.math.abs

internal object ConfigEvents {
    /**
     * Hours is a Long but is sent as its decimal string, so 12 becomes "12".
     */
    fun autoRestartHours(hours: Long) = AnalyticsEvent(
        "config_monitor_auto_restart_hours",
        Bundle().apply { putString("hours", hours.toString()) }
    )

    /**
     * The interval is sent as a string, so an interval of 15 arrives as "15" and not as a number.
     */
    fun intervalMonitorInterval(interval: Int) = AnalyticsEvent(
        "config_interval_monitor_interval",
        Bundle().apply { putString("interval", interval.toString()) }
    )

    fun notificationChannelSettings() = AnalyticsEvent("config_notification_channel_settings")

    fun notificationMonitorEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_notification_monitor_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * This uses the same string form as intervalMonitorInterval but under its own key.
     */
    fun notificationMonitorInterval(interval: Int) = AnalyticsEvent(
        "config_notification_monitor_interval",
        Bundle().apply { putString("interval", interval.toString()) }
    )

    fun notificationSounds(enabled: Boolean) = AnalyticsEvent(
        "config_notification_sounds",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun notifyAtChargeLevel(enabled: Boolean, chargeLevel: Int?) = AnalyticsEvent(
        "config_notify_at_charge_level",
        Bundle().apply {
            putString("enabled", onOff(enabled))
            // The level is added only when chargeLevel is non-null, and it gets a percent sign, so
            // 80 becomes "80%". When chargeLevel is null the bundle holds only enabled.
            if (chargeLevel !== null) putString("level", "${chargeLevel}%")
        }
    )

    fun notifyOnRemoteDevices(enabled: Boolean) = AnalyticsEvent(
        "config_notify_on_remote_devices",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun chartNumber(enabled: Boolean) = AnalyticsEvent(
        "config_chart_number",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun ongoingMonitorBackgrounds(enabled: Boolean) = AnalyticsEvent(
        "config_ongoing_monitor_backgrounds",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun personalisedAds(enabled: Boolean) = AnalyticsEvent(
        "config_personalised_ads",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun privacyPolicyClicked() = AnalyticsEvent("config_privacy_policy_clicked")

    fun prolongedUseWarningEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_prolonged_use_warning_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun realTimeAlertsEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_real_time_alerts_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun deviceListRefreshRate(refreshRate: Int) = AnalyticsEvent(
        "config_device_list_refresh_rate",
        Bundle().apply { putString("refresh_rate", refreshRate.toString()) }
    )

    /**
     * Sends the AxisMode constant name in lower case under right_axis, so renaming a constant
     * changes the reported value.
     */
    fun rightAxisMode(rightAxisMode: AxisMode) = AnalyticsEvent(
        "config_right_axis",
        Bundle().apply { putString("right_axis", rightAxisMode.name.lowercase()) }
    )

    fun showCloudDevicesClicked(): AnalyticsEvent = AnalyticsEvent("config_show_cloud_devices_clicked")

    /**
     * Both overloads send the same key. This one adds the enabled flag, while the no-argument form
     * below sends no bundle, so reports see the key with or without enabled.
     */
    fun showHideDevicesTapped(enabled: Boolean): AnalyticsEvent = AnalyticsEvent(
        "config_show_hide_devices_clicked",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun showHideDevicesTapped(): AnalyticsEvent = AnalyticsEvent("config_show_hide_devices_clicked")

    /**
     * The three show_* section toggles differ only by key, and each sends just enabled.
     */
    fun showRemoteDeviceIds(enabled: Boolean) = AnalyticsEvent(
        "config_show_remote_device_ids",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun showRemoteDeviceSection(enabled: Boolean) = AnalyticsEvent(
        "config_show_remote_device_section",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun showSmartwatchSection(enabled: Boolean) = AnalyticsEvent(
        "config_show_smartwatch_section",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * The parameter name frequency_seconds differs from the Kotlin name seconds, and the value is
     * sent as a string.
     */
    fun temperatureAlertRepeatSeconds(seconds: Int) = AnalyticsEvent(
        "config_temperature_alert_repeat_seconds",
        Bundle().apply { putString("frequency_seconds", seconds.toString()) }
    )

    /**
     * The unit is sent by its enum name as declared, without lowercasing, unlike rightAxisMode.
     */
    fun temperatureUnit(unit: TemperatureUnit) = AnalyticsEvent(
        "config_temperature_unit",
        Bundle().apply { putString("unit", unit.name) }
    )

    /**
     * The theme goes out under theme as the declared ThemeSetting name.
     */
    fun themeChanged(themeSetting: ThemeSetting) = AnalyticsEvent(
        "config_theme_changed",
        Bundle().apply { putString("theme", themeSetting.name) }
    )

    fun timeFormat(format: AlertType) = AnalyticsEvent(
        "config_time_format",
        Bundle().apply { putString("format", format.name) }
    )

    /**
     * The parameter is named precision and holds the AccuracyMode name in lower case.
     */
    fun accuracyAndEfficiency(intervalPrecision: AccuracyMode) = AnalyticsEvent(
        "config_accuracy_and_efficiency",
        Bundle().apply { putString("precision", intervalPrecision.name.lowercase()) }
    )

    fun troubleshootingClicked() = AnalyticsEvent("config_troubleshooting_clicked")

    fun zalvoNorSettingsClicked() = AnalyticsEvent("config_ai_analyst_settings_clicked")

    /**
     * The time string is passed through as given, with no parsing or checking.
     */
    fun aiSummaryNotificationTime(time: String) = AnalyticsEvent(
        "config_ai_summary_notification_time",
        Bundle().apply { putString("time", time) }
    )

    fun aiSummaryNotifications(enabled: Boolean) = AnalyticsEvent(
        "config_ai_summary_notifications",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * Retention days stay an Int through putInt, unlike the string-valued numbers above.
     */
    fun batteryLogRetentionDays(days: Int) = AnalyticsEvent(
        "config_battery_log_retention_days",
        Bundle().apply { putInt("days", days) }
    )

    fun changeRateInNotification(enabled: Boolean) = AnalyticsEvent(
        "config_change_rate_in_notification",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * Added and removed alerts use separate keys and send the level as a string, so 20 becomes
     * "20".
     */
    fun chargeAlertAdded(level: Int) = AnalyticsEvent(
        "config_charge_alert_added",
        Bundle().apply { putString("level", level.toString()) }
    )

    fun chargeAlertRemoved(level: Int) = AnalyticsEvent(
        "config_charge_alert_removed",
        Bundle().apply { putString("level", level.toString()) }
    )

    fun chargeForecast(enabled: Boolean) = AnalyticsEvent(
        "config_charge_forecast",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun chargeMonitorEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_charge_monitor_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * This event and the next two numeric events keep their values as Int, under days, range and
     * value.
     */
    fun multiDayStatsLimit(days: Int) = AnalyticsEvent(
        "config_multi_day_stats_limit",
        Bundle().apply { putInt("days", days) }
    )

    fun chartVisibleIntervals(range: Int) = AnalyticsEvent(
        "config_chart_visible_intervals",
        Bundle().apply { putInt("range", range) }
    )

    fun chartCircles(enabled: Boolean) = AnalyticsEvent(
        "config_chart_circles",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun vibrationToggled(enabled: Boolean) = AnalyticsEvent(
        "config_haptic_feedback",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun continuousChargeMonitorEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_continuous_charge_monitor_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun decimalPrecision(value: Int) = AnalyticsEvent(
        "config_decimal_precision",
        Bundle().apply { putInt("value", value) }
    )

    /**
     * Sends the DeviceInfoStatsArrangement constant name, lowercased, under arrangement.
     */
    fun deviceInfoStatsArrangement(arrangement: DeviceInfoStatsArrangement) = AnalyticsEvent(
        "config_device_info_stats_arrangement",
        Bundle().apply { putString("arrangement", arrangement.name.lowercase()) }
    )

    /**
     * Mirrors the charge alert pair with discharge keys, and the level is still sent as a string.
     */
    fun dischargeAlertAdded(level: Int) = AnalyticsEvent(
        "config_discharge_alert_added",
        Bundle().apply { putString("level", level.toString()) }
    )

    fun dischargeAlertRemoved(level: Int) = AnalyticsEvent(
        "config_discharge_alert_removed",
        Bundle().apply { putString("level", level.toString()) }
    )

    fun dischargeForecast(enabled: Boolean) = AnalyticsEvent(
        "config_discharge_forecast",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    /**
     * The unit is sent by its declared enum name under unit. temperatureUnit uses the same
     * parameter name, so the event key tells them apart.
     */
    fun electricPotentialUnit(unit: ElectricPotentialUnit) = AnalyticsEvent(
        "config_electric_potential_unit",
        Bundle().apply { putString("unit", unit.name) }
    )

    /**
     * SortOrder is sent by its declared name under order, without lowercasing.
     */
    fun exportSortingOrder(order: SortOrder) = AnalyticsEvent(
        "config_export_sorting_order",
        Bundle().apply { putString("order", order.name) }
    )

    /**
     * The parameter key is type, and the DeviceType name is lowercased.
     */
    fun hardwareType(hardwareType: DeviceType) = AnalyticsEvent(
        "config_hardware_type",
        Bundle().apply { putString("type", hardwareType.name.lowercase()) }
    )

    fun highDrainWarnings(enabled: Boolean, threshold: Int?) = AnalyticsEvent(
        "config_high_drain_warnings",
        Bundle().apply {
            putString("enabled", onOff(enabled))
            // A null threshold sends only enabled, while (true, 30) also adds threshold "30".
            if (threshold != null) putString("threshold", threshold.toString())
        }
    )

    fun highTemperatureWarnings(enabled: Boolean, threshold: Float) = AnalyticsEvent(
        "config_high_temperature_warnings",
        Bundle().apply {
            putString("enabled", onOff(enabled))
            // abs drops any sign before formatting, so thresholds of 45f and -45f report the same
            // text. The output of PercentFormatter.format gets °C appended, and the parameter key
            // is temperature, not threshold.
            putString("temperature", "${PercentFormatter.format(abs(threshold))}°C")
        }
    )

    fun intervalMonitorEnabled(enabled: Boolean) = AnalyticsEvent(
        "config_interval_monitor_enabled",
        Bundle().apply { putString("enabled", onOff(enabled)) }
    )

    fun lowBatteryWarnings(enabled: Boolean, threshold: Int?) = AnalyticsEvent(
        "config_low_battery_warnings",
        Bundle().apply {
            putString("enabled", onOff(enabled))
            // This follows the same optional threshold rule as highDrainWarnings: a null threshold
            // leaves the key out.
            if (threshold != null) putString("threshold", threshold.toString())
        }
    )
}
