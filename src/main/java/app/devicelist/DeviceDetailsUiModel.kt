/*
 * Holds the manufacturer, model, technology and capacity shown in a device's details screen.
 * Factory functions copy these four fields from a paired watch, from this device's battery info or
 * from a cloud device.
 */
package app.devicelist

import app.device.RemoteDevice
import devicestate.BatteryInfo
import devicestate.ConnectedDevice

/**
 * UI model carrying battery details for display.
 *
 * [capacitymAh] is in milliampere-hours.
 */
data class DeviceDetailsUiModel(
    val manufacturer: String?,
    val model: String?,
    val technology: String?,
    val capacitymAh: Int?,
) {
    companion object Factory {
        /**
         * All four fields are null.
         */
        fun empty() = DeviceDetailsUiModel(null, null, null, null)

        /**
         * Each factory copies the four fields in the same order. Capacity comes from the source's
         * capacity field here and for cloud devices.
         */
        fun fromPairedWatch(deviceInfo: ConnectedDevice): DeviceDetailsUiModel =
            DeviceDetailsUiModel(
                deviceInfo.manufacturer,
                deviceInfo.model,
                deviceInfo.technology,
                deviceInfo.capacity,
            )


        /**
         * This device is the only source whose capacity is read from capacitymAh.
         */
        fun fromThisDevice(deviceInfo: BatteryInfo): DeviceDetailsUiModel =
            DeviceDetailsUiModel(
                deviceInfo.manufacturer,
                deviceInfo.model,
                deviceInfo.technology,
                deviceInfo.capacitymAh,
            )

        fun fromCloudDevice(deviceInfo: RemoteDevice): DeviceDetailsUiModel =
            DeviceDetailsUiModel(
                deviceInfo.manufacturer,
                deviceInfo.model,
                deviceInfo.technology,
                deviceInfo.capacity,
            )
    }
}
