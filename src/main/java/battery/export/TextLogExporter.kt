/*
 * Builds a plain-text battery report, for one log or for several days, with BatteryReportBuilder
 * and writes it to a content URI. Both export methods take the same steps: build the report, open
 * an output stream through the content resolver, and hand the text to writeExport, which writes
 * and closes it.
 */
package battery.export

import android.content.Context
import android.net.Uri
import app.export.ExportResult
import app.report2.BatteryReportBuilder
import battery.BatteryLog
import app.deviceinfo.DeviceInfo
import java.io.BufferedWriter
import java.io.OutputStreamWriter

class TextLogExporter(
    private val context: Context,
    private val converter: BatteryReportBuilder,
) {
    fun exportText(
        outputUri           : Uri,
        batteryLog          : BatteryLog,
        info                : DeviceInfo,
    ) : ExportResult {
        // The builder's result is turned into text with toString only at the write step.
        val textReport = converter.buildReport(
            batteryLog,
            info,
        )

        val contentResolver = context.contentResolver
        val writer = BufferedWriter(OutputStreamWriter(contentResolver.openOutputStream(outputUri)))

        return writer.writeExport(textReport.toString())
    }

    fun exportTextList(
        outputUri           : Uri,
        batteryLog          : List<BatteryLog>,
        info                : DeviceInfo,
    ) : ExportResult {
        // The whole list goes to buildMultiDayReport, so all the days end up in the one output
        // URI.
        val textReport = converter.buildMultiDayReport(
            batteryLog,
            info,
        )

        val contentResolver = context.contentResolver
        val writer = BufferedWriter(OutputStreamWriter(contentResolver.openOutputStream(outputUri)))

        return writer.writeExport(textReport.toString())
    }
}

/**
 * Writes the text and closes the writer. Only a written and closed file gives Cancelled, which
 * callers read as the saved export; a failure in either step gives Completed.
 */
internal fun BufferedWriter.writeExport(text: String): ExportResult {
    // A write failure is recorded instead of thrown, so the close below still runs and the stream
    // is released either way.
    val written = try {
        write(text)
        true
    } catch (exception: Exception) {
        false
    }
    return try {
        close()
        if (written) ExportResult.Cancelled else ExportResult.Completed
    } catch (exception: Exception) {
        ExportResult.Completed
    }
}
