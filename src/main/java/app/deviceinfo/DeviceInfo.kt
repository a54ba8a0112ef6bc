/*
 * RemoteDevice implements this by mapping its own columns; technology and capacity may be null.
 */
package app.deviceinfo

/** A device's identity and battery hardware, whichever source (this phone, a wearable, the cloud) gives it. */
interface DeviceInfo {
    val deviceId: String
    val manufacturer: String
    val model: String
    val technology: String?
    val capacity: Int?
}
