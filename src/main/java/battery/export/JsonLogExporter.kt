/*
 * Turns a detailed battery log export model into one JSON document and writes it to a content URI.
 * exportJson builds the tree through buildReportJson, which calls one builder per section. It then
 * serialises the tree with Gson and passes the text to writeExport, which writes and closes the
 * stream. The top-level keys come out in the order device, units, log_summary, creator, log,
 * because JsonObject keeps insertion order.
 */
package battery.export

import android.content.Context
import android.net.Uri
import app.export.ExportResult
import battery.export2.BatteryInfoExportModel
import battery.export2.BatteryStateExportModel
import battery.export2.CreatorExportModel
import battery.export2.DetailedBatteryLogExportModel
import battery.export2.DeviceInfoExportModel
import battery.export2.LogSummaryExportModel
import battery.export2.UnitsExportModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.BufferedWriter
import java.io.OutputStreamWriter

class JsonLogExporter(
    private val context: Context,
) {
    /**
     * HTML escaping is off, so characters such as <, > and & appear literally rather than as
     * unicode escapes.
     */
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    fun exportJson(
        outputUri: Uri,
        data: DetailedBatteryLogExportModel,
    ) : ExportResult {
        // The whole document is built as a string in memory before the output stream is opened.
        val json = gson.toJson(buildReportJson(data))

        val contentResolver = context.contentResolver
        // The writer uses the default charset, and writeExport is responsible for closing it.
        val writer = BufferedWriter(OutputStreamWriter(contentResolver.openOutputStream(outputUri)))

        return writer.writeExport(json)
    }

    private fun buildReportJson(report: DetailedBatteryLogExportModel): JsonObject {
        val jsonLog = JsonObject()
        // Each day's states become an array keyed by that entry's date; if two entries share a
        // date, JsonObject.add replaces the earlier array, so only the last one remains.
        report.log.forEach { log ->
            jsonLog.add(log.date, buildLogArray(log.states))
        }

        return JsonObject().apply {
            add("device", buildDeviceJson(report.deviceInfo))
            add("units", buildUnitsJson(report.units))
            add("log_summary", buildSummaryJson(report.logSummary))
            add("creator", buildCreatorJson(report.creatorInfo))
            add("log", jsonLog)
        }
    }

    private fun buildLogArray(states: List<BatteryStateExportModel>): JsonArray {
        val statesArray = JsonArray()
        states.forEach { state ->
            statesArray.add(JsonObject().apply {
                addProperty("time", state.time)
                addProperty("status", state.status)
                addProperty("level_percent", state.levelPercent)
                // The change_rate key is left out entirely when the rate is null, unlike the other
                // keys here, which are added unconditionally.
                state.changeRate?.let {
                    addProperty("change_rate", state.changeRate)
                }
                addProperty("temperature", state.temperature)
                addProperty("voltage", state.voltage)
                addProperty("plugged_in", state.pluggedIn)
                addProperty("charging", state.charging)
            })
        }
        return statesArray
    }

    /**
     * Nested under the device object as its battery member by buildDeviceJson.
     */
    private fun buildBatteryJson(battery: BatteryInfoExportModel): JsonObject {
        return JsonObject().apply {
            addProperty("technology", battery.technology)
            addProperty("capacity", battery.capacity)
        }
    }

    private fun buildCreatorJson(creator: CreatorExportModel): JsonObject {
        return JsonObject().apply {
            addProperty("created_by", creator.creator)
            // creatorVersion is written under the key app_version.
            addProperty("app_version", creator.creatorVersion)
        }
    }

    private fun buildDeviceJson(device: DeviceInfoExportModel): JsonObject {
        return JsonObject().apply {
            // The device nickname is written under the key name.
            addProperty("name", device.nickname)
            addProperty("model", device.model)
            addProperty("manufacturer", device.manufacturer)
            add("battery", buildBatteryJson(device.batteryInfo))
        }
    }

    private fun buildSummaryJson(summary: LogSummaryExportModel): JsonObject {
        return JsonObject().apply {
            addProperty("start_date", summary.startDate)
            addProperty("end_date", summary.endDate)
            addProperty("length", summary.length)
            addProperty("shortest_interval", summary.shortestInterval)
            addProperty("average_interval", summary.averageInterval)
            addProperty("longest_interval", summary.longestInterval)
            // The average drain and charge rates follow the same rule: when null, the key is
            // absent from the output.
            summary.averageDrainRate?.let { addProperty("average_drain_rate", summary.averageDrainRate) }
            summary.averageChargeRate?.let { addProperty("average_charge_rate", summary.averageChargeRate) }
            addProperty("highest_temperature", summary.highestTemperature)
            addProperty("average_temperature", summary.averageTemperature)
            addProperty("lowest_temperature", summary.lowestTemperature)
            addProperty("highest_voltage", summary.highestVoltage)
            addProperty("average_voltage", summary.averageVoltage)
            addProperty("lowest_voltage", summary.lowestVoltage)
        }
    }

    private fun buildUnitsJson(units: UnitsExportModel): JsonObject {
        return JsonObject().apply {
            // These unit labels tell readers how to interpret the temperature and voltage numbers
            // in the summary and the log.
            addProperty("temperature_unit", units.temperatureUnit)
            addProperty("electric_potential_unit", units.electricPotentialUnit)
        }
    }

    companion object
}
