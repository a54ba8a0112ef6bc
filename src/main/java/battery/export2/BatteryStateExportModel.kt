/*
 * Describes one logged battery reading, where only the change rate may be null.
 */
package battery.export2

data class BatteryStateExportModel
(
	val time: String,
	val status: String,
	val levelPercent: Int,
	val changeRate: String?,
	val temperature: Float,
	val voltage: Float,
	val pluggedIn: String,
	val charging: String
)
