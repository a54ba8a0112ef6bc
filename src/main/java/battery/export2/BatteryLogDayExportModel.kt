/*
 * Groups one day's battery states under its short and long date forms.
 */
package battery.export2

data class BatteryLogDayExportModel
(
	val date: String,
	val longFormatDate: String,
	val states: List<BatteryStateExportModel>
)
