/*
 * Converts RemoteDevice values to and from Gson JsonObjects. toJsonObject writes a flat object,
 * and parseDeviceInfo reads the same keys back. Optional fields go through getNonNullElement,
 * while the required fields throw when missing.
 */
package strange.watch.longevity.ion.database.json

import app.date.DateFormatter
import device.DeviceType
import app.device.RemoteDevice
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object CloudDeviceInfoJsonConverter {
    /**
     * Any failure falls back to DeviceType.Unknown, including a missing key or a name that matches
     * no constant.
     */
    private fun JsonObject.parseDeviceType(key: String): DeviceType {
        return try {
            DeviceType.valueOf(this.get(key).asString)
        } catch (_: Exception) {
            DeviceType.Unknown
        }
    }

    private fun JsonObject.getNonNullElement(key: String): JsonElement? {
        return if (has(key)) {
            val element = this[key]
            if (element !is JsonNull) {
                element
            } else {
                null
            }
        } else {
            null
        }
    }

    fun toJsonObject(deviceInfo: RemoteDevice): JsonObject {
        return JsonObject().apply {
            addProperty("node_id", deviceInfo.id)
            // A null parentId is stored as JSON null, which parseDeviceInfo reads back as null.
            addProperty("parent_id", deviceInfo.parentId)
            addProperty("app_version", deviceInfo.appVersion)
            addProperty("name", deviceInfo.name)
            addProperty("type", deviceInfo.type.name)
            addProperty("manufacturer", deviceInfo.manufacturer)
            addProperty("model", deviceInfo.model)
            // Both dates go under the same key, so the update date overwrites the creation date
            addProperty("date_updated", DateFormatter.format(deviceInfo.dateCreated))
            addProperty("date_updated", DateFormatter.format(deviceInfo.dateUpdated))
            deviceInfo.batteryTech?.let {
                addProperty("battery_tech", it)
            }
            deviceInfo.batteryCapacity?.let {
                // The capacity is written as an Int, matching the asInt read in parseDeviceInfo.
                addProperty("battery_capacity", it.toInt())
            }
        }
    }

    fun parseDeviceInfo(jsonObject: JsonObject): RemoteDevice {
        val nodeId = jsonObject["node_id"].asString
        val parentId = jsonObject.getNonNullElement("parent_id")?.asString
        // A missing or null app_version becomes 440, the same value the database migration gives
        // existing rows.
        val appVersion = jsonObject.getNonNullElement("app_version")?.asLong ?: 440L
        val name = jsonObject["name"].asString
        val deviceType = jsonObject.parseDeviceType("type")
        // Both dates are read from date_updated, the only date key that toJsonObject leaves in the
        // object, so they come out equal.
        val dateCreated = DateFormatter.parse(jsonObject["date_updated"].asString)
        val dateUpdated = DateFormatter.parse(jsonObject["date_updated"].asString)
        val manufacturer = jsonObject["manufacturer"].asString
        val model = jsonObject["model"].asString

        val batteryTech = jsonObject.getNonNullElement("battery_tech")?.asString
        // Optional battery fields stay null when their keys are absent or hold JSON null.
        val batteryCapacity = jsonObject.getNonNullElement("battery_capacity")?.asInt

        return RemoteDevice(
            id = nodeId,
            parentId = parentId,
            appVersion = appVersion,
            name = name,
            type = deviceType,
            manufacturer = manufacturer,
            model = model,
            batteryTech = batteryTech,
            batteryCapacity = batteryCapacity,
            dateCreated = dateCreated,
            dateUpdated = dateUpdated
        )
    }
}
