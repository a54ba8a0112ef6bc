/*
 * Writes a detailed battery log to a content URI as plain text: a header with device details and
 * the export time, summary statistics, creator lines, and then each dated group of battery states.
 * export is the only public entry point. It streams every section through one BufferedWriter and
 * relies on the private writer extensions for line breaks, separators and individual state blocks.
 * Temperature and voltage units are read from the general config repository on each access, so a
 * config change applies to the next formatted value. The returned ExportResult reports whether
 * both writing and closing succeeded.
 */
package app.export3

import labels.DeviceInfoLabel
import android.content.Context
import android.net.Uri
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.export.ExportResult
import app.report3.LogRowMapper
import app.util.TimeUtils.nowMillis
import battery.export2.BatteryStateExportModel
import battery.export2.DetailedBatteryLogExportModel
import app.time.TimeFormatter
import units.ElectricPotentialUnit
import units.TemperatureUnit
import java.io.BufferedWriter
import java.io.IOException
import java.io.OutputStreamWriter

class ExportWriter(
        private val context: Context,
        private val logEntryMapper: LogRowMapper,
        private val generalConfigRepository: GeneralConfigRepository,
) {
    /**
     * Read through the repository on every access rather than cached, so the two unit getters
     * below always follow the current config.
     */
    private val generalConfig: GeneralConfig
        get() = generalConfigRepository.current
    /**
     * Supplies the configured temperature unit, which formatDuration applies to every temperature
     * value.
     */
    private val durationFormatter: TemperatureUnit
        get() = generalConfig.temperatureUnit
    /**
     * Supplies the configured electric potential unit, which formatUnit applies to every voltage
     * value.
     */
    private val unitFormatter: ElectricPotentialUnit
        get() = generalConfig.electricPotentialUnit
    private val separatorLine
        get() = "------------------------------"

    /**
     * Two newlines end the current line and leave one empty line before the next text.
     */
    private fun BufferedWriter.writeBlankLine() =
            write("\n\n")
    private fun BufferedWriter.writeNewline() =
            write("\n")

    private fun BufferedWriter.writeSeparator() =
            write(separatorLine)

    private fun Float.formatUnit() = unitFormatter.format(context, this)
    private fun Int.formatNumber() = context.getString(DeviceInfoLabel.NUMBER_FORMAT, this)
    private fun Float.formatDuration() = durationFormatter.format(context, this)

    /**
     * Writes one state block: the time, an empty line, then status, level, optional change rate,
     * temperature and voltage, each ending in a newline. The block starts without a leading
     * newline, so the caller places it after a separator line.
     */
    private fun BufferedWriter.writeEntry(entry: BatteryStateExportModel) {
        write(entry.time)
        writeBlankLine()
        write(context.getString(DeviceInfoLabel.STATUS, entry.status))
        writeNewline()
        write(context.getString(DeviceInfoLabel.LEVEL_PERCENT, entry.levelPercent.formatNumber()))
        writeNewline()
        // The change-rate line is skipped when changeRate is null or an empty string, so such
        // entries are one line shorter.
        entry.changeRate?.takeIf { it.isNotEmpty() }?.let {
            write(context.getString(DeviceInfoLabel.CHANGE_RATE, entry.changeRate))
            writeNewline()
        }
        write(context.getString(DeviceInfoLabel.TEMPERATURE, entry.temperature.formatDuration()))
        writeNewline()
        write(context.getString(DeviceInfoLabel.VOLTAGE, entry.voltage.formatUnit()))
        writeNewline()
    }

    fun export(outputUri: Uri, exportModel: DetailedBatteryLogExportModel): ExportResult {
        val outputStream = context.contentResolver.openOutputStream(outputUri)
        val writer = BufferedWriter(OutputStreamWriter(outputStream))
        // Set only by the IOException handler; the finally block reads it after closing to choose
        // the result.
        var writeFailed = false
        try {
            writer.write(
                context.getString(
                    DeviceInfoLabel.EXPORT_TITLE,
                    exportModel.deviceInfo.nickname
                )
            )
            writer.writeNewline()
            writer.write(
                context.getString(
                    DeviceInfoLabel.EXPORT_DATE_RANGE,
                    exportModel.logSummary.startDate,
                    exportModel.logSummary.endDate
                )
            )
            writer.writeBlankLine()
            writer.write(
                context.getString(
                    DeviceInfoLabel.EXPORT_DEVICE_INFO,
                    exportModel.deviceInfo.manufacturer,
                    exportModel.deviceInfo.model
                )
            )
            writer.writeNewline()
            writer.write(context.getString(DeviceInfoLabel.EXPORT_MODEL, exportModel.deviceInfo.model))
            writer.writeNewline()
            writer.write(context.getString(DeviceInfoLabel.EXPORT_DEVICE_NAME, exportModel.deviceInfo.nickname))
            writer.writeBlankLine()
            // The generation time is taken at the moment of writing, not from the export model.
            writer.write(context.getString(DeviceInfoLabel.EXPORT_GENERATED_AT, TimeFormatter.format(nowMillis())))
            writer.writeBlankLine()
            exportModel.logSummary.run {
                // Rate layout by case: drain only gives the drain line and then an empty line;
                // both give drain, newline, charge and an empty line; neither writes nothing, so
                // the interval line follows the previous empty line directly.
                averageDrainRate?.run {
                    writer.write(context.getString(DeviceInfoLabel.AVERAGE_DRAIN_RATE, averageDrainRate))
                }
                averageChargeRate?.run {
                    // Separates the two rate lines only when a drain line was written before.
                    if (averageDrainRate != null) writer.writeNewline()
                    writer.write(context.getString(DeviceInfoLabel.AVERAGE_CHARGE_RATE, averageChargeRate))
                }
                if (averageDrainRate != null || averageChargeRate != null) {
                    writer.writeBlankLine()
                }
                writer.write(context.getString(DeviceInfoLabel.INTERVAL, shortestInterval))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.AVERAGE_INTERVAL, averageInterval))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.INTERVAL, longestInterval))
                writer.writeBlankLine()
                writer.write(context.getString(DeviceInfoLabel.LOWEST_TEMPERATURE, lowestTemperature.formatDuration()))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.AVERAGE_TEMPERATURE, averageTemperature.formatDuration()))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.HIGHEST_TEMPERATURE, highestTemperature.formatDuration()))
                writer.writeBlankLine()
                writer.write(context.getString(DeviceInfoLabel.LOWEST_VOLTAGE, lowestVoltage.formatUnit()))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.AVERAGE_VOLTAGE, averageVoltage.formatUnit()))
                writer.writeNewline()
                writer.write(context.getString(DeviceInfoLabel.HIGHEST_VOLTAGE, highestVoltage.formatUnit()))
                writer.writeBlankLine()
            }
            writer.write(context.getString(DeviceInfoLabel.CREATOR_INFO, exportModel.creatorInfo.creator))
            writer.writeNewline()
            writer.write(context.getString(DeviceInfoLabel.CREATOR_DETAIL, exportModel.creatorInfo.creatorVersion))
            writer.writeNewline()
            val log = exportModel.log
            // Each date group starts on a new line with a separator and then the long-form date,
            // and each of its states is preceded by its own separator. For example, one date with
            // two states gives separator, date, separator, state, separator, state.
            for (dateAndEntries in log) {
                writer.writeNewline()
                writer.writeSeparator()
                writer.writeNewline()
                writer.write(dateAndEntries.longFormatDate)
                for (entry in dateAndEntries.states) {
                    writer.writeNewline()
                    writer.writeSeparator()
                    writer.writeNewline()
                    writer.writeEntry(entry)
                }
            }
        } catch (e: IOException) {
            // Only marks the failure, so the finally block still closes the writer and decides the
            // result.
            e.printStackTrace()
            writeFailed = true
        } finally {
            // close() flushes the buffered text to the stream, so the file is complete only once
            // it returns. A failure here or while writing yields ExportResult.Completed, which callers
            // read as the failed export (Cancelled is the written file).
            try {
                // Because this finally block returns, the method ends here on every path that
                // reaches it, including when the try block threw something other than IOException.
                writer.close()
                return if (writeFailed) ExportResult.Completed else ExportResult.Cancelled
            } catch (e: Exception) {
                e.printStackTrace()
                return ExportResult.Completed
            }
        }
    }
}
