/*
 * Describes the device by nickname, model and manufacturer, plus its battery info.
 */
package battery.export2

data class DeviceInfoExportModel
(
	val nickname: String,
	val model: String,
	val manufacturer: String,
	val batteryInfo: BatteryInfoExportModel
)
