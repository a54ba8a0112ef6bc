package app.export

import android.net.Uri
import app.battery.repository.BatteryStateRepository
import app.battery5.DeviceInfoSource
import app.export2.CsvExporter
import app.export3.ExportWriter
import app.report3.LogRowMapper
import app.report3.ReportBuilder
import io.reactivex.rxjava3.core.Observable
import battery.export.JsonLogExporter
import battery.export.TextLogExporter

/**
 * Exports battery log data as AI data, CSV, JSON and plaintext files.
 *
 * @param batteryLogRepository Interactor providing battery log items.
 * @param detailedExportMapper Mapper combining battery log items and device info into the report export format.
 * @param csvExportMapper Mapper for converting battery log items into CSV export format.
 * @param basicDeviceInfoRepository Interactor for getting device info.
 * @param csvPorter Generates CSV export file.
 * @param jsonPorter Generates JSON export file.
 * @param plaintextPorter Generates plaintext export file.
 * @param aiDataPorter Generates AI data export file.
 */
class ExportUseCases(
    private val batteryLogRepository: BatteryStateRepository,
    private val detailedExportMapper: ReportBuilder,
    private val csvExportMapper: LogRowMapper,
    private val basicDeviceInfoRepository: DeviceInfoSource,
    private val csvPorter: CsvExporter,
    private val jsonPorter: JsonLogExporter,
    private val plaintextPorter: ExportWriter,
    private val aiDataPorter: TextLogExporter
) {

    /**
     * zip emits only once both daily states and device info have arrived. Each pair then drives
     * one list export.
     */
    fun exportAiData(deviceId: String, outputUri: Uri): Observable<ExportResult> {
        return Observable.zip(
            batteryLogRepository.getDailyStates(deviceId),
            basicDeviceInfoRepository.getDeviceInfo(deviceId),
            { data, info -> data to info }
        ).flatMap {
            Observable.just(
                aiDataPorter.exportTextList(outputUri, it.first, it.second)
            )
        }
    }

    /**
     * This works like exportAiData, but exports raw samples as a single text instead of daily
     * states.
     */
    fun exportAiSummary(deviceId: String, outputUri: Uri): Observable<ExportResult> {
        return Observable.zip(
            batteryLogRepository.getSamples(deviceId),
            basicDeviceInfoRepository.getDeviceInfo(deviceId),
            { data, info -> data to info }
        ).flatMap {
            Observable.just(
                aiDataPorter.exportText(outputUri, it.first, it.second)
            )
        }
    }

    fun exportCsv(
        deviceId: String,
        exportRange: ExportDateRange,
        outputUri: Uri
    ): Observable<ExportResult> {
        // CSV needs no device info, so there is no zip here. csvExportMapper converts the rows
        // within the range directly.
        return batteryLogRepository.getStatesBetween(deviceId, exportRange.start, exportRange.end)
            .map(csvExportMapper)
            .flatMap {
                Observable.just(
                    csvPorter.exportLogs(outputUri, it)
                )
            }
    }

    fun exportJson(
        deviceId: String,
        exportRange: ExportDateRange,
        outputUri: Uri
    ): Observable<ExportResult> {
        // detailedExportMapper is the zip combiner. JSON and plaintext therefore export the same
        // combined report built from range states and device info.
        return Observable.zip(
            batteryLogRepository.getStatesBetween(deviceId, exportRange.start, exportRange.end),
            basicDeviceInfoRepository.getDeviceInfo(deviceId),
            detailedExportMapper
        )
            .flatMap {
                Observable.just(
                    jsonPorter.exportJson(outputUri, it)
                )
            }
    }

    fun exportPlaintext(
        deviceId: String,
        exportRange: ExportDateRange,
        outputUri: Uri
    ): Observable<ExportResult> {
        return Observable.zip(
            batteryLogRepository.getStatesBetween(deviceId, exportRange.start, exportRange.end),
            basicDeviceInfoRepository.getDeviceInfo(deviceId),
            detailedExportMapper
        )
            .flatMap {
                Observable.just(
                    plaintextPorter.export(outputUri, it)
                )
            }
    }
}
