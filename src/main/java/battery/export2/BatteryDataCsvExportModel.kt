/*
 * Holds one CSV row of battery data, with every column already formatted as text.
 */
package battery.export2

data class BatteryDataCsvExportModel
(
	val date: String,
	val time: String,
	val status: String,
	val level: String,
	val changeRate: String,
	val temperature: String,
	val voltage: String,
	val pluggedIn: String,
	val charging: String
)
