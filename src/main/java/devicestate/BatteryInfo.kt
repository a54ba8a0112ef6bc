/*
 * Exposes id as deviceId and capacitymAh as capacity, so it can be used wherever DeviceInfo is
 * expected.
 */
package devicestate

import app.deviceinfo.DeviceInfo

/** This phone's identity and battery hardware, read from the system. */
data class BatteryInfo(
    val id: String,
    override val manufacturer: String,
    override val model: String,
    override val technology: String?,
    val capacitymAh: Int?
) : DeviceInfo {
    override val deviceId get() = id
    override val capacity get() = capacitymAh
}
