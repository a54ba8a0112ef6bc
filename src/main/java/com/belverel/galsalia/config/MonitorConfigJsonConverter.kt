/*
 * Converts a MonitorConfig to and from a Gson JsonObject keyed by short snake_case names. toJson
 * writes every field: enums go in as ordinals, the level sets as JSON arrays, and the accuracy
 * mode twice, once as an ordinal and once as a strict_intervals flag. fromJson treats some keys as
 * required and the rest as optional with fixed defaults, so objects lacking the optional keys
 * still load. The private getNonNullElement helper decides what counts as absent: a missing key
 * and an explicit JSON null are handled alike.
 */
package com.belverel.galsalia.config

import accuracy.AccuracyMode
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import device.type.DeviceType
import units.TemperatureUnit

object MonitorConfigJsonConverter {

    /**
     * Returns null for a missing key or an explicit JSON null. Any other element, including an
     * empty array, is returned unchanged for the caller to convert.
     */
    private fun getNonNullElement(jsonObject: JsonObject, memberName: String): JsonElement? {
        return if (jsonObject.has(memberName)) {
            val element = jsonObject.get(memberName)
            when (element) {
                null -> null
                is JsonNull -> null
                else -> element
            }
        } else {
            null
        }
    }

    fun toJson(config: MonitorConfig): JsonObject {
        // Each level becomes a JSON number. Because the source is a Set, the array holds no
        // duplicates, and fromJson rebuilds a Set, so element order carries no meaning.
        val notificationDischargeLevels: Set<Int> = config.notifyAtDischargeLevels
        val notificationDischargeLevelsArray = JsonArray()
        notificationDischargeLevels.forEach { level ->
            notificationDischargeLevelsArray.add(level)
        }
        val notificationChargeLevels: Set<Int> = config.notifyAtChargeLevels
        val notificationChargeLevelsArray = JsonArray()
        notificationChargeLevels.forEach { level ->
            notificationChargeLevelsArray.add(level)
        }
        // True only for AccuracyMode.Highest, so every other mode writes false. fromJson consults
        // this flag only when periodic_monitor_interval_precision is absent or null.
        val periodicMonitorIntervalStrict = config.periodicMonitorAccuracyMode == AccuracyMode.Highest

        val configData = JsonObject()

        // Every key written here except device_name_in_alerts is read back by fromJson under the
        // same name, so renaming a key means changing both methods. device_name_in_alerts is
        // always written as true and never read.
        configData.addProperty("enabled", config.periodicMonitorEnabled)
        configData.addProperty("interval_minutes", config.monitorIntervalMinutes)
        configData.addProperty("change_rate_in_notification", config.changeRateInNotification)
        // Written as the ordinal and read back through TemperatureUnit.fromValue, so the two must
        // use the same numbering. The same holds for hardware_type with DeviceType.fromCode and
        // for the precision ordinal with AccuracyMode.fromValue.
        configData.addProperty("temperature_unit", config.temperatureUnit.ordinal)
        configData.addProperty("notify_le", config.notifyDischargeForecasts)
        configData.addProperty("notify_cmf", config.notifyChargeForecasts)
        configData.addProperty("notify_hd", config.notifyHighDrain)
        configData.addProperty("notify_lb", config.notifyLowBattery)
        configData.add("notify_dl", notificationDischargeLevelsArray)
        configData.addProperty("notify_ht", config.notifyHighTemperature)
        configData.addProperty("notify_ht_rs", config.temperatureAlertRepeatSeconds)
        configData.addProperty("charge_monitor", config.chargeMonitorEnabled)
        configData.addProperty("continuous_charge_monitor", config.continuousChargeMonitorEnabled)
        configData.addProperty("notify_at_charge_level", config.notifyAtChargeLevel)
        configData.add("notify_cl", notificationChargeLevelsArray)
        configData.addProperty("notify_on_handheld", config.notifyOnHandheld)
        configData.addProperty("decimal_precision", config.decimalPrecision)
        configData.addProperty("strict_intervals", periodicMonitorIntervalStrict)
        configData.addProperty("device_name_in_alerts", true)
        configData.addProperty("nickname", config.nickname)
        configData.addProperty("version", config.appVersion)
        configData.addProperty("live_monitor", config.liveMonitorEnabled)
        configData.addProperty("ongoing_nbc", config.ongoingNotificationBackgroundColors)
        configData.addProperty("notification_sounds", config.notificationSounds)
        configData.addProperty("cloud_syrovel", config.cloudMonitorEnabled)
        configData.addProperty("notify_on_remote_devices", config.notifyOnRemoteDevices)
        configData.addProperty("hardware_type", config.hardwareType.ordinal)
        configData.addProperty("periodic_monitor_interval_precision",
            config.periodicMonitorAccuracyMode.ordinal
        )
        configData.addProperty("monitor_service_auto_restart",
            config.monitorServiceAutoRestartHours
        )
        configData.addProperty("ai_summary_notifications", config.aiSummaryNotifications)
        configData.addProperty("ai_summary_notification_time", config.aiSummaryNotificationTime)

        return configData
    }

    fun fromJson(jsonObject: JsonObject): MonitorConfig {
        val dischargeLevelsElement = getNonNullElement(jsonObject, "notify_dl")
        // A missing or null notify_dl gives an empty set, and repeated numbers collapse into one
        // entry: for example, [20, 20, 10] becomes {20, 10}. A present element that is not an
        // array, or that holds non-numeric entries, throws instead of defaulting.
        val notifyAtDischargeLevels: Set<Int> = if (dischargeLevelsElement != null) {
            dischargeLevelsElement.asJsonArray.map {
                it.asInt
            }.toSet()
        } else {
            emptySet()
        }
        val chargeLevelsElement = getNonNullElement(jsonObject, "notify_cl")
        // notify_cl follows the same rules as notify_dl: absent or null gives an empty set.
        val notifyAtChargeLevels: Set<Int> = if (chargeLevelsElement != null) {
            chargeLevelsElement.asJsonArray.map {
                it.asInt
            }.toSet()
        } else {
            emptySet()
        }

        // A missing or null version falls back to 400L.
        val version = getNonNullElement(jsonObject, "version")?.asLong ?: 400L

        // The elvis applies to the whole let result, so a missing or null key, or a null returned
        // by DeviceType.fromCode, leads to MonitorConfig.defaultHardwareType.
        val hardwareType: DeviceType = getNonNullElement(jsonObject, "hardware_type")?.let {
                DeviceType.fromCode(it.asInt)
            } ?: MonitorConfig.defaultHardwareType

        // Keys read with jsonObject[...] are required: a missing key makes the conversion call
        // throw NullPointerException, and a JSON null throws too. Keys read through
        // getNonNullElement fall back to the literals shown. For example, an object without
        // notify_ht_rs gets 30L, one without monitor_service_auto_restart gets 72L, and one
        // without ai_summary_notification_time gets "18:00".
        return MonitorConfig(
            appVersion = version,
            nickname = getNonNullElement(jsonObject, "nickname")?.asString ?: "",
            hardwareType = hardwareType,
            periodicMonitorEnabled = jsonObject["enabled"].asBoolean,
            monitorIntervalMinutes = jsonObject["interval_minutes"].asLong,
            changeRateInNotification = jsonObject["change_rate_in_notification"].asBoolean,
            temperatureUnit = TemperatureUnit.fromValue(jsonObject["temperature_unit"].asInt),
            notifyDischargeForecasts = jsonObject["notify_le"].asBoolean,
            notifyChargeForecasts = getNonNullElement(jsonObject, "notify_cmf")?.asBoolean ?: false,
            notifyHighDrain = jsonObject["notify_hd"].asInt,
            notifyHighTemperature = jsonObject["notify_ht"].asFloat,
            temperatureAlertRepeatSeconds = getNonNullElement(jsonObject, "notify_ht_rs")?.asLong
                ?: 30L,
            notifyLowBattery = jsonObject["notify_lb"].asInt,
            notifyAtDischargeLevels = notifyAtDischargeLevels,
            chargeMonitorEnabled = jsonObject["charge_monitor"].asBoolean,
            continuousChargeMonitorEnabled = getNonNullElement(
                jsonObject,
                "continuous_charge_monitor"
            )?.asBoolean ?: true,
            notifyAtChargeLevel = jsonObject["notify_at_charge_level"].asInt,
            notifyAtChargeLevels = notifyAtChargeLevels,
            notifyOnHandheld = jsonObject["notify_on_handheld"].asBoolean,
            decimalPrecision = jsonObject["decimal_precision"].asInt,
            liveMonitorEnabled = getNonNullElement(jsonObject, "live_monitor")?.asBoolean ?: false,
            ongoingNotificationBackgroundColors = getNonNullElement(
                jsonObject,
                "ongoing_nbc"
            )?.asBoolean ?: true,
            notificationSounds = getNonNullElement(
                jsonObject,
                "notification_sounds"
            )?.asBoolean ?: true,
            cloudMonitorEnabled = getNonNullElement(
                jsonObject,
                "cloud_syrovel"
            )?.asBoolean ?: true,
            notifyOnRemoteDevices = getNonNullElement(
                jsonObject,
                "notify_on_remote_devices"
            )?.asBoolean ?: true,
            // Without a stored precision, "strict_intervals" decides the mode
            periodicMonitorAccuracyMode = getNonNullElement(
                jsonObject,
                "periodic_monitor_interval_precision"
            )?.let {
                AccuracyMode.fromValue(it.asInt)
            } ?: if ((getNonNullElement(jsonObject, "strict_intervals")?.asBoolean) == true) {
                AccuracyMode.Highest
            }
            else {
                AccuracyMode.Balanced
            },
            monitorServiceAutoRestartHours = getNonNullElement(
                jsonObject,
                "monitor_service_auto_restart"
            )?.asLong ?: 72L,
            aiSummaryNotifications = getNonNullElement(
                jsonObject,
                "ai_summary_notifications"
            )?.asBoolean ?: true,
            aiSummaryNotificationTime = getNonNullElement(
                jsonObject,
                "ai_summary_notification_time"
            )?.asString ?: "18:00"
        )
    }
}
