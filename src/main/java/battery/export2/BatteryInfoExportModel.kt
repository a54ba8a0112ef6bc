/*
 * Carries the battery technology and capacity as text, and either may be null.
 */
package battery.export2

data class BatteryInfoExportModel
(
	val technology: String?,
	val capacity: String?,
)
