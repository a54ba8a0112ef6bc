/*
 * Names the temperature and electric potential units used by the exported values.
 */
package battery.export2

data class UnitsExportModel
(
	val temperatureUnit: String,
	val electricPotentialUnit: String
)
