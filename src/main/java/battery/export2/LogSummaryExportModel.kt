/*
 * Summarizes a log: its date range, length, interval statistics, and temperature and voltage
 * extremes and averages.
 */
package battery.export2

/**
 * Only the drain and charge rates are nullable, and every other field must be supplied.
 */
data class LogSummaryExportModel
(
	val startDate: String,
	val endDate: String,
	val length: Int,
	val shortestInterval: String,
	val averageInterval: String,
	val longestInterval: String,
	val averageDrainRate: String?,
	val averageChargeRate: String?,
	val highestTemperature: Float,
	val lowestTemperature: Float,
	val averageTemperature: Float,
	val lowestVoltage: Float,
	val averageVoltage: Float,
	val highestVoltage: Float
)
