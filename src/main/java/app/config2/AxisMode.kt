/*
 * Ties each chart axis mode to a DeviceInfoLabel value; fromValue picks a mode by its declaration
 * position, so 0 gives None and 2 gives Voltage.
 */
package app.config2

import labels.DeviceInfoLabel

enum class AxisMode(val value: Int) {
    None(DeviceInfoLabel.labelNone), Temperature(DeviceInfoLabel.labelTemperature), Voltage(DeviceInfoLabel.labelVoltage);

    companion object {
        fun fromValue(value: Int): AxisMode {
            return entries[value]
        }
    }
}
