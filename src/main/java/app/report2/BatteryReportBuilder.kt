/*
 * Builds Gson JSON reports from battery logs for one device: device details, metadata naming the
 * date formats and units, and per-log metrics plus per-state observations. Temperature and voltage
 * are converted with the units in the current general config, and the same settings supply the
 * unit labels. Observations are ordered by sortOrder, and each one gets drain and charge rates
 * computed against its earlier-in-time neighbour.
 */
package app.report2

import android.content.Context
import app.battery5.DeviceNameRegistry
import app.common.SortOrder
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.remoteconfig.RemoteConfigManager
import app.report3.StatusStringResolver
import labels.DeviceInfoLabel
import app.deviceinfo.DeviceInfo as BatteryDevice
import battery.BatteryLog
import battery.BatteryState
import units.ElectricPotentialUnit
import units.TemperatureUnit
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import kotlin.math.abs

class BatteryReportBuilder(
    private val context: Context,
    private var statusStringResolver: StatusStringResolver,
    private val generalConfigRepository: GeneralConfigRepository,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val remoteConfig: RemoteConfigManager,
) {

    companion object {
        /**
         * These patterns must stay in step with the strftime-style strings written by formatsJson;
         * they format in the default time zone and locale.
         */
        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        const val MAX_LOG_DAYS = 8

    }

    /**
     * A single log is still wrapped in a one-element array, and unlike the multi-day report its
     * entry carries no "date".
     */
    fun buildReport(dailyLogs: BatteryLog, device: BatteryDevice): JsonObject {
        return JsonObject().apply {
            add("device_information", deviceJson(device))
            add("metadata", metadataJson())
            add("battery_log", logJson(dailyLogs))
        }
    }

    fun buildMultiDayReport(dailyLogs: List<BatteryLog>, device: BatteryDevice): JsonObject {
        return JsonObject().apply {
            add("device_information", deviceJson(device))
            add("metadata", metadataJson())
            add("battery_logs", logsArray(dailyLogs))
        }
    }

    private fun deviceJson(device: BatteryDevice) = JsonObject().apply {
        // The reported name is the alias registered for the device id.
        addProperty("name", deviceNameRegistry.getAlias(device.deviceId))
        addProperty("model", device.model)
        addProperty("manufacturer", device.manufacturer)
        add("battery", batteryJson(device))
    }

    private fun batteryJson(device: BatteryDevice) = JsonObject().apply {
        addProperty("technology", device.technology)
        addProperty("capacity", device.capacity)
    }

    private fun metadataJson() = JsonObject().apply {
        add("date_and_time_formats", formatsJson())
        add("units", unitsJson())
    }

    private fun formatsJson() = JsonObject().apply {
        // These describe the output of dateTimeFormat and dateFormat for readers of the JSON;
        // change both together.
        addProperty("date_time_format", "%Y-%m-%d %H:%M:%S")
        addProperty("date_format", "%Y-%m-%d")
    }

    private fun unitsJson() = JsonObject().apply {
        // The labels come from the same converters metricsJson and observationsJson use, so values
        // and units agree.
        addProperty("temperature_unit", temperatureConverter().label(context))
        addProperty("voltage_unit", voltageConverter().label(context))
        // Percent per hour matches the rate arithmetic in observationsJson, which scales
        // per-minute rates by 60.
        addProperty(
            "change_rate_unit",
            "%/hour"
        )
        addProperty(
            "drain_rate_unit",
            "%/hour"
        )
        addProperty(
            "charge_rate_unit",
            "%/hour"
        )
    }

    private fun logJson(log: BatteryLog) = JsonArray().apply {
        add(JsonObject().apply {
            add("metrics", metricsJson(log))
            add("observations", observationsJson(log))
        })
    }

    private fun logsArray(logs: List<BatteryLog>) = JsonArray().apply {
        // With sortOrder fixed to DESC, the log with the latest startTimestamp comes first.
        val sortedLogs = when (sortOrder()) {
            SortOrder.ASC -> logs.sortedWith(AscLogComparator())
            SortOrder.DESC -> logs.sortedWith(DescLogComparator())
        }
        sortedLogs.forEach { log ->
            add(JsonObject().apply {
                // The date comes from the first state in the log's own order, not the sorted one;
                // a log without states gets no "date" property.
                log.states.firstOrNull()?.let { state ->
                    addProperty("date", formatDate(state.timestamp))
                }
                add("metrics", metricsJson(log))
                add("observations", observationsJson(log))
            })
        }
    }

    private fun metricsJson(log: BatteryLog) = JsonObject().apply {
        val highestTemp = temperatureConverter().convert(log.highestTemperature)
        val avgTemp = temperatureConverter().convert(log.averageTemperature)
        val lowestTemp = temperatureConverter().convert(log.lowestTemperature)

        val highestVoltage = voltageConverter().convert(log.highestVoltage)
        val avgVoltage = voltageConverter().convert(log.averageVoltage)
        val lowestVoltage = voltageConverter().convert(log.lowestVoltage)

        // Absolute values, so the metrics report magnitudes whatever sign the log stores.
        addProperty("average_drain_rate", abs(log.averageDrainRate))
        addProperty("average_charge_rate", abs(log.averageChargeRate))
        addProperty("highest_temperature", highestTemp)
        addProperty("average_temperature", avgTemp)
        addProperty("lowest_temperature", lowestTemp)
        addProperty("highest_voltage", highestVoltage)
        addProperty("average_voltage", avgVoltage)
        addProperty("lowest_voltage", lowestVoltage)
    }

    private fun observationsJson(log: BatteryLog) = JsonArray().apply {
        val sorted = when (sortOrder()) {
            SortOrder.ASC -> log.states.sortedWith(AscTimestampComparator())
            SortOrder.DESC -> log.states.sortedWith(DescTimestampComparator())
        }
        sorted.forEachIndexed { logIndex, state ->
            add(JsonObject().apply {
                addProperty("timestamp", formatDateTime(state.timestamp))
                addProperty(
                    "status",
                    statusStringResolver.getStatusText(state.level, state.isCharging, state.isPlugged)
                )
                addProperty("level_percent", state.level)

                // The neighbouring state that is earlier in time
                val prevState = when (sortOrder()) {
                    SortOrder.ASC -> if (logIndex > 0) sorted[logIndex - 1] else null
                    // In DESC order the earlier state sits at the next index, so the oldest
                    // observation has no neighbour and both its rates are null.
                    SortOrder.DESC -> if (logIndex < sorted.size - 1) sorted[logIndex + 1] else null
                }

                // Rates in percent per hour
                val drainRate = prevState?.let {
                    // Equal levels below 100 pass this test but give a zero level delta and
                    // therefore null. Trace: neighbour 80% at 10:00, state 70% at 11:00: timeDelta
                    // is -3,600,000 ms, levelDelta -10, -10 / -60 minutes = 0.1667, negated and
                    // times 60 gives -10.
                    if (state.level < it.level ||
                        (state.level == it.level && state.level < 100)) {
                        val timeDelta = (it.timestamp - state.timestamp).toFloat()
                        val levelDelta = (state.level - it.level).toFloat()
                        if (levelDelta != 0f) -(levelDelta / (timeDelta / 60000f)) * 60f else null
                    } else null
                }
                val chargeRate = prevState?.let {
                    // Only a rise in level yields a charge rate. Trace: neighbour 50% at 10:00,
                    // state 60% at 10:30: 10 / 30 minutes = 0.333 per minute, times 60 gives 20
                    // %/hour.
                    if (it.level < state.level) {
                        val timeDelta = (state.timestamp - it.timestamp).toFloat()
                        val levelDelta = (state.level - it.level).toFloat()
                        if (levelDelta != 0f) (levelDelta / (timeDelta / 60000f)) * 60f else null
                    } else null
                }

                // Gson stores a null Number as JSON null, so the keys are always present.
                addProperty("drain_rate", drainRate)
                addProperty("charge_rate", chargeRate)

                addProperty(
                    "temperature", temperatureConverter().convert(state.temperature)
                )
                addProperty("voltage", voltageConverter().convertReading(state.voltage))
                add("warnings", JsonArray().apply {
                    // Health is a single value, so at most one of these health warnings is added
                    // per state.
                    if (state.health == 7) {
                        add(context.getString(DeviceInfoLabel.coldWarning))
                    }
                    if (state.health == 4) {
                        add(context.getString(DeviceInfoLabel.deadWarning))
                    }
                    if (state.health == 3) {
                        add(context.getString(DeviceInfoLabel.overheatWarning))
                    }
                    if (state.health == 5) {
                        add(context.getString(DeviceInfoLabel.overVoltageWarning))
                    }
                    if (state.health == 6) {
                        add(context.getString(DeviceInfoLabel.failureWarning))
                    }

                    // Independent of health, so it can appear alongside a health warning; the
                    // comparison is strict against the remotely configured threshold.
                    if (state.level < remoteConfig.zalvoNorLowBatteryWarningThreshold) {
                        add(context.getString(DeviceInfoLabel.lowBatteryWarning))
                    }
                })
            })
        }
    }

    private fun formatDate(milli: Long): String {
        return dateFormat.format(milli)
    }

    private fun formatDateTime(milli: Long): String {
        return dateTimeFormat.format(milli)
    }

    private val emptyString by lazy { "" }

    /**
     * Fixed to DESC, so logs and observations are listed newest first.
     */
    private fun sortOrder(): SortOrder =
        SortOrder.DESC

    /**
     * Reads the unit from the settings on every call instead of caching it.
     */
    private fun temperatureConverter(): TemperatureUnit =
        settings().temperatureUnit

    private fun voltageConverter(): ElectricPotentialUnit =
        settings().electricPotentialUnit

    /**
     * The config repository's current value, read fresh each time.
     */
    private fun settings(): GeneralConfig {
        return generalConfigRepository.current
    }
}

/**
 * Ordering of states by timestamp, oldest first.
 */
private class AscTimestampComparator : Comparator<BatteryState> {
    override fun compare(o1: BatteryState, o2: BatteryState): Int {
        return compareValues(o1.timestamp, o2.timestamp)
    }
}

/**
 * Ordering of states by timestamp, newest first.
 */
private class DescTimestampComparator : Comparator<BatteryState> {
    override fun compare(o1: BatteryState, o2: BatteryState): Int {
        return compareValues(o2.timestamp, o1.timestamp)
    }
}

/**
 * Ordering of logs by start timestamp, oldest first.
 */
private class AscLogComparator : Comparator<BatteryLog> {
    override fun compare(o1: BatteryLog, o2: BatteryLog): Int {
        return compareValues(o1.startTimestamp, o2.startTimestamp)
    }
}

/**
 * Ordering of logs by start timestamp, newest first.
 */
private class DescLogComparator : Comparator<BatteryLog> {
    override fun compare(o1: BatteryLog, o2: BatteryLog): Int {
        return compareValues(o2.startTimestamp, o1.startTimestamp)
    }
}
