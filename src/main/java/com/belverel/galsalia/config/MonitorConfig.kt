package com.belverel.galsalia.config

import accuracy.AccuracyMode
import device.type.DeviceType
import units.TemperatureUnit
import java.util.concurrent.TimeUnit
import kotlin.math.abs

data class MonitorConfig(
    /**
     * Version of the application.
     */
    var appVersion: Long,
    /**
     * Monitor nickname.
     */
    var nickname: String,
    /**
     * Hardware type of this device.
     */
    var hardwareType: DeviceType,
    /**
     * Whether periodic monitoring is enabled.
     */
    var periodicMonitorEnabled: Boolean,
    /**
     * Monitor interval in minutes.
     */
    var monitorIntervalMinutes: Long,
    /**
     * Whether to show the change rate in the notification.
     */
    var changeRateInNotification: Boolean,
    /**
     * Temperature unit for displaying values.
     */
    var temperatureUnit: TemperatureUnit,
    /**
     * Whether discharge forecasts should be notified.
     */
    var notifyDischargeForecasts: Boolean,
    /**
     * Whether charge forecasts should be notified.
     */
    var notifyChargeForecasts: Boolean,
    /**
     * Threshold for high drain notifications.
     */
    var notifyHighDrain: Int,
    /**
     * Threshold for high temperature notifications.
     */
    var notifyHighTemperature: Float,
    /**
     * Interval in seconds at which to repeat high temperature alerts.
     */
    var temperatureAlertRepeatSeconds: Long,
    /**
     * Threshold for low battery notifications.
     */
    var notifyLowBattery: Int,
    /**
     * Battery levels at which to notify while discharging.
     */
    var notifyAtDischargeLevels: Set<Int>,
    /**
     * Whether charge monitoring is enabled.
     */
    var chargeMonitorEnabled: Boolean,
    /**
     * Whether charge monitoring runs continuously.
     */
    var continuousChargeMonitorEnabled: Boolean,
    /**
     * Battery level for charging notifications.
     */
    var notifyAtChargeLevel: Int,
    /**
     * Battery levels at which to notify while charging.
     */
    var notifyAtChargeLevels: Set<Int>,
    /**
     * Whether to show notifications on the handheld.
     */
    var notifyOnHandheld: Boolean,
    /**
     * Number of decimal places to show.
     */
    var decimalPrecision: Int,
    /**
     * Whether live monitoring is enabled.
     */
    var liveMonitorEnabled: Boolean,
    /**
     * Use background colors for the ongoing notification.
     */
    var ongoingNotificationBackgroundColors: Boolean,
    /**
     * Whether notification sounds are enabled.
     */
    var notificationSounds: Boolean,
    var cloudMonitorEnabled: Boolean,
    var notifyOnRemoteDevices: Boolean,
    var periodicMonitorAccuracyMode: AccuracyMode,
    /**
     * Automatic service restart interval in hours.
     */
    var monitorServiceAutoRestartHours: Long,
    /**
     * Whether AI summary notifications are enabled.
     */
    var aiSummaryNotifications: Boolean,
    /**
     * Time of day for the AI summary notification.
     */
    var aiSummaryNotificationTime: String
) {
    /** Notifications show on the handheld only when the notification permission was granted. */
    fun setPriorityNotifications(grantResults: IntArray) {
        notifyOnHandheld = grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }
    }

    companion object {
        /**
         * Mutable, so DefaultValues.defaultHardwareType changes whenever this is reassigned.
         */
        var defaultHardwareType: DeviceType = DeviceType.Phone
        val defaultAccuracyMode: AccuracyMode = AccuracyMode.Balanced
    }

    /**
     * Uses the raw interval without abs, so a negative value gives a result below 10. Example: 15
     * minutes gives 15 * 3 + 10 = 55.
     */
    fun getAdjustedMonitorInterval(): Long = (monitorIntervalMinutes * 3) + 10

    /**
     * Default values for configuration settings.
     */
    object DefaultValues {
        val defaultTemperatureUnit = TemperatureUnit.CELSIUS

        /**
         * Levels are held as strings here, while the config fields hold Set<Int>, so callers must
         * convert them.
         */
        val defaultChargeLevels: Set<String> by lazy {
            setOf("50")
        }

        val defaultDischargeLevels: Set<String> by lazy {
            setOf("80")
        }

        /**
         * A separate copy of the companion's Balanced default. Changing one does not change the
         * other.
         */
        val defaultAccuracyMode by lazy {
            AccuracyMode.Balanced
        }

        /**
         * A getter rather than a stored value, so it always reflects the current value of the
         * mutable companion default.
         */
        val defaultHardwareType
            get() = MonitorConfig.defaultHardwareType
    }

    /**
     * Negative stored intervals are treated as their positive magnitude.
     */
    fun getAbsMonitorIntervalMinutes(): Long {
        return abs(monitorIntervalMinutes)
    }

    /**
     * Built on the absolute interval, so 15 and -15 both give 900000 ms. TimeUnit.toMillis caps at
     * Long.MAX_VALUE rather than wrapping on overflow.
     */
    val monitorIntervalMillis: Long
        get() = TimeUnit.MINUTES.toMillis(getAbsMonitorIntervalMinutes())
}
