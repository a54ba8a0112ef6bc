/*
 * Turns a watch's JSON self-description into a DeviceData through one shared DeviceDataFactory.
 */
package app.json

import com.google.gson.JsonObject

/** The shared device data JSON converter. */
object InstanceHolder {
    val deviceDataFactory = DeviceDataFactory()
}

/** A watch's description of itself, as it sends it over /ion-device. */
data class DeviceData(
    val deviceName: String,
    val boardModel: String,
    val serialNumber: String,
    val productName: String,
    val manufacturer: String
)

class DeviceDataFactory {
    /**
     * Each field is read as a string by its key. A missing key makes json[key] null, so asString
     * throws instead of returning a default.
     */
    fun newDeviceDataFromJson(json: JsonObject) = DeviceData(
        json["deviceName"].asString,
        json["boardModel"].asString,
        json["serialNumber"].asString,
        json["productName"].asString,
        json["manufacturer"].asString
    )
}
