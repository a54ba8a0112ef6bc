/*
 * Where a device's data comes from, used to route battery requests.
 */
package app.devicedata

enum class DeviceSource {
    Unknown,
    ThisDevice,
    Wearable,
    Cloud
}
