/*
 * Bundles creator, device, summary, per-day log and units into one detailed export.
 */
package battery.export2

data class DetailedBatteryLogExportModel
(
	val creatorInfo: CreatorExportModel,
	val deviceInfo: DeviceInfoExportModel,
	val logSummary: LogSummaryExportModel,
	val log: List<BatteryLogDayExportModel>,
	val units: UnitsExportModel
)
