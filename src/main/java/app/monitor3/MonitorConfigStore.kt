/*
 * Keeps one cached MonitorConfig per device id in a BehaviorSubject, loading it on first access
 * from preference keys prefixed with that id and writing every change back to those keys.
 * getOrCreateSubject seeds the subject, getConfig reads its current value, and updateConfig,
 * commit and deliverConfig persist a config before emitting it to subscribers. updateConfig
 * changes the cached instance in place, so the object getConfig hands out is the same one that
 * gets stored and emitted.
 */
package app.monitor3

import app.callback.ConfigCallback
import app.prefs.EnumPrefs
import com.belverel.galsalia.config.MonitorConfig
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A reactive store for managing MonitorConfig settings across multiple devices.
 * This class handles reading, writing, and notifying subscribers of configuration changes.
 */
class MonitorConfigStore(
    private val preferencesRepository: EnumPrefs
) : ConfigCallback {

    // Store configurations per device to support multiple devices
    private val configsByDevice = LinkedHashMap<String, BehaviorSubject<MonitorConfig>>()

    /**
     * Reads a device's configuration from preferences, falling back to defaults.
     */
    private fun createDefaultConfig(deviceId: String): MonitorConfig = preferencesRepository.run {
        // Arguments are positional, so their order must match the MonitorConfig constructor; many
        // neighbours share a type, so a swap would still compile but load values into the wrong
        // fields.
        MonitorConfig(
            // App versioning
            getLong("${deviceId}_VERSION", 400),

            // Device name
            getString("${deviceId}_NICKNAME", ""),

            // General monitoring settings
            getDeviceType("${deviceId}_HARDWARE_TYPE", MonitorConfig.DefaultValues.defaultHardwareType),
            getBoolean("${deviceId}_MONITOR", true),
            getLong("${deviceId}_INTERVAL_MINUTES", 30),
            getBoolean("${deviceId}_CHANGE_RATE_IN_NOTIFICATION_2", true),
            getTemperatureUnit("${deviceId}_TEMPERATURE_UNIT", MonitorConfig.DefaultValues.defaultTemperatureUnit),

            // Notification settings
            getBoolean("${deviceId}_NOTIFY_LIFE_EXPECTANCY", true),
            getBoolean("${deviceId}_NOTIFY_CHARGE_FORECASTS", false),
            getInt2("${deviceId}_NOTIFY_HIGH_DRAIN", 12),
            getFloat("${deviceId}_NOTIFY_HIGH_TEMPERATURE_C", -40f),
            getLong("${deviceId}_TEMPERATURE_ALERT_REPEAT_SECONDS_", 30),
            getInt2("${deviceId}_NOTIFY_LOW_BATTERY", 50),

            toIntegerSet(
                preferencesRepository.getStringSet(
                    "${deviceId}_NOTIFY_AT_DISCHARGE_LEVELS",
                    MonitorConfig.DefaultValues.defaultDischargeLevels
                )
            ),

            // Charging monitor settings
            getBoolean("${deviceId}_NOTIFY_CHARGE_MONITOR", true),
            getBoolean("${deviceId}_CONTINUOUS_CHARGE_MONITOR", true),
            getInt2("${deviceId}_NOTIFY_AT_CHARGE_LEVEL", 80),

            toIntegerSet(
                preferencesRepository.getStringSet(
                    "${deviceId}_NOTIFY_AT_CHARGE_LEVELS",
                    MonitorConfig.DefaultValues.defaultChargeLevels
                )
            ),

            getBoolean("${deviceId}_NOTIFY_ON_HANDHELD", false),

            // Display settings
            getInt2("${deviceId}_DECIMAL_PRECISION", 1),
            getBoolean("${deviceId}_LIVE_MONITOR", false),
            getBoolean("${deviceId}_ONGOING_NOTIFICATION_BACKGROUND_COLOURS", true),
            getBoolean("${deviceId}_NOTIFICATION_SOUNDS", true),

            // Cloud and remote settings
            getBoolean("${deviceId}_CLOUD_MONITOR", true),
            getBoolean("${deviceId}_NOTIFY_ON_REMOTE_DEVICES", true),
            getAccuracyMode("${deviceId}_PERIODIC_MONITOR_INTERVAL_PRECISION_", MonitorConfig.DefaultValues.defaultAccuracyMode),
            getLong("${deviceId}_MONITOR_AUTO_RESTART_HOURS", 72),

            // AI Summary settings
            getBoolean("${deviceId}_AI_SUMMARY_NOTIFICATIONS", true),
            getString("${deviceId}_AI_SUMMARY_NOTIFICATION_HOUR", "18:00")
        )
    }

    /**
     * Writes a monitor configuration to preferences.
     */
    private fun writeConfig(deviceId: String, mp: MonitorConfig) = preferencesRepository.run {
        // App versioning
        putLong2("${deviceId}_VERSION", mp.appVersion)

        // Device name
        putString2("${deviceId}_NICKNAME", mp.nickname)

        // General monitoring settings
        setDeviceType("${deviceId}_HARDWARE_TYPE", mp.hardwareType)
        // Every key written here must be the same string that createDefaultConfig reads, or the
        // stored value is not found on the next load.
        putBoolean2("${deviceId}_MONITOR", mp.periodicMonitorEnabled)
        putLong2("${deviceId}_INTERVAL_MINUTES", mp.monitorIntervalMinutes)
        putBoolean2("${deviceId}_CHANGE_RATE_IN_NOTIFICATION_2", mp.changeRateInNotification)
        setTemperatureUnit("${deviceId}_TEMPERATURE_UNIT", mp.temperatureUnit)

        // Notification settings
        putBoolean2("${deviceId}_NOTIFY_LIFE_EXPECTANCY", mp.notifyDischargeForecasts)
        putBoolean2("${deviceId}_NOTIFY_CHARGE_FORECASTS", mp.notifyChargeForecasts)
        putInt2("${deviceId}_NOTIFY_HIGH_DRAIN", mp.notifyHighDrain)
        putFloat2("${deviceId}_NOTIFY_HIGH_TEMPERATURE_C", mp.notifyHighTemperature)
        // The trailing underscore is part of the key and must stay identical on both the read and
        // the write side.
        putLong2("${deviceId}_TEMPERATURE_ALERT_REPEAT_SECONDS_", mp.temperatureAlertRepeatSeconds)
        putInt2("${deviceId}_NOTIFY_LOW_BATTERY", mp.notifyLowBattery)
        // Integer levels are stored as strings and turned back into integers by toIntegerSet on
        // load, so {20, 30} is written as {"20", "30"}.
        putStringSet2(
            "${deviceId}_NOTIFY_AT_DISCHARGE_LEVELS",
            toStringSet(mp.notifyAtDischargeLevels)
        )
        // Written among the notification settings although createDefaultConfig reads it with the
        // display settings; only the key ties the two together.
        putInt2("${deviceId}_DECIMAL_PRECISION", mp.decimalPrecision)

        // Charging monitor settings
        putBoolean2("${deviceId}_NOTIFY_CHARGE_MONITOR", mp.chargeMonitorEnabled)
        putBoolean2("${deviceId}_CONTINUOUS_CHARGE_MONITOR", mp.continuousChargeMonitorEnabled)
        // The single charge level is still written next to the level set, and
        // MonitorConfigMigration copies it into that set.
        putInt2("${deviceId}_NOTIFY_AT_CHARGE_LEVEL", mp.notifyAtChargeLevel)
        putStringSet2("${deviceId}_NOTIFY_AT_CHARGE_LEVELS", toStringSet(mp.notifyAtChargeLevels))

        // Display settings
        putBoolean2("${deviceId}_LIVE_MONITOR", mp.liveMonitorEnabled)
        putBoolean2("${deviceId}_ONGOING_NOTIFICATION_BACKGROUND_COLOURS", mp.ongoingNotificationBackgroundColors)
        putBoolean2("${deviceId}_NOTIFY_ON_HANDHELD", mp.notifyOnHandheld)
        putBoolean2("${deviceId}_NOTIFICATION_SOUNDS", mp.notificationSounds)

        // Cloud and remote settings
        putBoolean2("${deviceId}_CLOUD_MONITOR", mp.cloudMonitorEnabled)
        putBoolean2("${deviceId}_NOTIFY_ON_REMOTE_DEVICES", mp.notifyOnRemoteDevices)
        setAccuracyMode("${deviceId}_PERIODIC_MONITOR_INTERVAL_PRECISION_", mp.periodicMonitorAccuracyMode)
        putLong2("${deviceId}_MONITOR_AUTO_RESTART_HOURS", mp.monitorServiceAutoRestartHours)

        // AI Summary settings
        putBoolean2("${deviceId}_AI_SUMMARY_NOTIFICATIONS", mp.aiSummaryNotifications)
        // The time text is stored as given; nothing here checks its format.
        putString2("${deviceId}_AI_SUMMARY_NOTIFICATION_HOUR", mp.aiSummaryNotificationTime)
    }

    // Helper methods for converting between string and integer sets
    private fun toIntegerSet(set: Set<String>): Set<Int> {
        // A single entry that is not a valid integer empties the whole result, so {"20", "x"}
        // yields an empty set rather than {20}.
        return try {
            set.map { it.toInt() }.toSet()
        } catch (ex: Exception) {
            emptySet()
        }
    }

    private fun toStringSet(set: Set<Int>): Set<String> {
        // Converts each level with toString, so {20, 80} becomes {"20", "80"}.
        return try {
            set.map { it.toString() }.toSet()
        } catch (ex: Exception) {
            emptySet()
        }
    }

    /**
     * Delivers a config object directly, storing it and publishing it to subscribers.
     */
    override fun deliverConfig(deviceId: String, rc: MonitorConfig) {
        // Write the config to preferences
        writeConfig(deviceId, rc)

        // Update our reactive subject
        getOrCreateSubject(deviceId).onNext(rc)
    }

    /**
     * Updates values in the current configuration, then stores and publishes it.
     *
     * @param deviceId The device identifier
     * @param update A function that modifies the configuration
     */
    fun updateConfig(deviceId: String, update: (MonitorConfig) -> Unit) {
        // Takes the cached instance, loading it from preferences first if needed; update then
        // changes that object directly rather than a copy.
        val config = getConfig(deviceId)
        update(config)
        // Preferences are written before emitting, so the stored values already match when
        // subscribers receive the config.
        writeConfig(deviceId, config)
        // The same object is emitted again, so subscribers receive the changed instance rather
        // than a new one.
        getOrCreateSubject(deviceId).onNext(config)
    }

    /**
     * A receiver lambda such as commit(id) { notifyLowBattery = 20 } has the same function type as
     * updateConfig's parameter, so it is passed through unchanged.
     */
    fun commit(deviceId: String, update: MonitorConfig.() -> Unit) = updateConfig(deviceId, update)

    /**
     * Gets the current configuration for a device.
     */
    fun getConfig(deviceId: String): MonitorConfig {
        // The value is never null here because getOrCreateSubject gives each subject a value
        // before storing it.
        return getOrCreateSubject(deviceId).value!!
    }

    fun getOrCreateSubject(deviceId: String): BehaviorSubject<MonitorConfig> {
        // Preferences are read only on the first request for a device; later calls return the
        // cached subject, so preference values written outside this class are not reread.
        if (configsByDevice[deviceId] == null) {
            val subject = BehaviorSubject.create<MonitorConfig>()
            // Seeding gives the subject a current value, which it replays to each new subscriber
            // and which getConfig depends on.
            subject.onNext(createDefaultConfig(deviceId))
            configsByDevice[deviceId] = subject
        }
        return configsByDevice[deviceId]!!
    }

}
