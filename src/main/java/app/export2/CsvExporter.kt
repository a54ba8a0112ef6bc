/*
 * Writes battery log entries as CSV to a content URI: exportLogs builds localized headers, with
 * temperature and voltage units taken from the current general config, opens the URI through the
 * content resolver and prints one record per entry with Apache Commons CSV.
 */
package app.export2

import labels.DeviceInfoLabel
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.export.ExportResult
import battery.export2.BatteryDataCsvExportModel
import android.content.Context
import android.net.Uri
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter

class CsvExporter(
  private val context: Context,
  private val configRepository: GeneralConfigRepository
) {
  /**
   * Reads configRepository.current on each access, so the two unit lookups in exportLogs read it
   * separately.
   */
  private val config: GeneralConfig get() =
    configRepository.current

  fun exportLogs(
    outputUri: Uri,
    logEntries: List<BatteryDataCsvExportModel>
  ): ExportResult {
    val headers = CSVHeaders(
      date = context.getString(DeviceInfoLabel.date),
      time = context.getString(DeviceInfoLabel.time),
      level = context.getString(DeviceInfoLabel.level),
      status = context.getString(DeviceInfoLabel.status),
      changeRate = context.getString(DeviceInfoLabel.changeRate),
      temperature = context.getString(
        DeviceInfoLabel.temperature,
        config.temperatureUnit.label(context)
      ),
      voltage = context.getString(
        DeviceInfoLabel.voltage,
        config.electricPotentialUnit.label(context)
      ),
      pluggedIn = context.getString(DeviceInfoLabel.pluggedIn),
      charging = context.getString(DeviceInfoLabel.charging),
    )

    val csvStream = context.contentResolver.openOutputStream(outputUri)
    val streamWriter = BufferedWriter(OutputStreamWriter(csvStream))
    // Column order here must match the argument order of printRecord below; both put status before
    // level, unlike the field order of CSVHeaders.
    val csvPrinter = CSVPrinter(
      streamWriter,
      CSVFormat.DEFAULT.withHeader(
        headers.date,
        headers.time,
        headers.status,
        headers.level,
        headers.changeRate,
        headers.temperature,
        headers.voltage,
        headers.pluggedIn,
        headers.charging
      )
    )

    for (data in logEntries)
      csvPrinter.printRecord(
        data.date,
        data.time,
        data.status,
        data.level,
        data.changeRate,
        data.temperature,
        data.voltage,
        data.pluggedIn,
        data.charging
      )
    // Passing true flushes the buffered writer before closing; the header row is printed when the
    // printer is built, so an empty list still yields it.
    csvPrinter.close(true)

    return ExportResult.Cancelled
  }
}
