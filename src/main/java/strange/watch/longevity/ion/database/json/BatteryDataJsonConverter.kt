/*
 * Converts battery logs and their single states to and from Gson JsonObjects. A log object has an
 * optional "title" and a "log" array of state objects. parseLogData reads each array entry with
 * parseLogEntry, and toJsonObject writes each state with stateToJsonObject. The optional nodeId
 * replaces each entry's node_id when parsing, and it prefixes device_id when writing.
 */
package strange.watch.longevity.ion.database.json

import logging.Logger
import battery.BatteryLog
import battery.BatteryState
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object BatteryDataJsonConverter {
    /**
     * Returns the element only when the key exists and is not JSON null. Optional fields then
     * become Kotlin null instead of failing in asString.
     */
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

    fun parseLogData(jsonObject: JsonObject, nodeId: String? = null): BatteryLog {
        val states = mutableListOf<BatteryState>()
        val title = jsonObject.getNonNullElement("title")?.asString
        // Each entry is parsed on its own, and an entry that throws is logged and dropped. The
        // returned log can therefore hold fewer states than the array has.
        jsonObject.getAsJsonArray("log").forEach {
            try {
                val obj = it.asJsonObject
                states.add(parseLogEntry(obj, nodeId))
            } catch (e: Exception) {
                Logger.error("Failed to parse log", e)
            }
        }
        return BatteryLog(
            title = title,
            states = states
        )
    }

    fun toJsonObject(data: BatteryLog, nodeId: String?): JsonObject {
        return JsonObject().apply {
            val array = JsonArray()
            data.states.forEach {
                array.add(stateToJsonObject(it, nodeId))
            }
            data.title?.let {
                addProperty("title", it)
            }
            add("log", array)
        }
    }

    fun parseLogEntry(jsonObject: JsonObject, nodeId: String? = null): BatteryState {
        // Required keys are read directly, so a missing or mistyped key throws here and the caller
        // skips that entry.
        val id = jsonObject["id"].asString
        // A non-null nodeId wins, and node_id is read from the entry only when nodeId is null.
        val stateNodeId = nodeId ?: jsonObject["node_id"].asString
        val timeStampMillis = jsonObject["time_ms"].asLong
        val level = jsonObject["level"].asInt
        val tempC = jsonObject["temp_c"].asFloat
        val voltageMv = jsonObject["voltage_mv"].asInt
        val health = jsonObject["health"].asInt
        val isPlugged = jsonObject["is_plugged"].asBoolean
        val isCharging = jsonObject["is_charging"].asBoolean
        val applications = jsonObject.getNonNullElement("applications")?.asString

        return BatteryState(
            id,
            deviceId = stateNodeId,
            timeStampMillis,
            level,
            tempC,
            voltageMv,
            health,
            isPlugged,
            isCharging,
            applications
        )
    }

    fun stateToJsonObject(state: BatteryState, nodeId: String? = null): JsonObject {
        return JsonObject().apply {
            addProperty("id", state.id)
            // With nodeId "n1" and deviceId "d7", device_id becomes "n1:d7" while node_id stays
            // "d7". Without nodeId, both hold "d7".
            val deviceId = nodeId?.let { "$it:${state.deviceId}" } ?: state.deviceId
            addProperty("device_id", deviceId)
            addProperty("node_id", state.deviceId)
            addProperty("time_ms", state.timestamp)
            addProperty("level", state.level)
            addProperty("temp_c", state.temperature)
            addProperty("voltage_mv", state.voltage)
            addProperty("health", state.health)
            addProperty("is_plugged", state.isPlugged)
            addProperty("is_charging", state.isCharging)
            // Applications is left out when null, and parseLogEntry reads its absence back as
            // null.
            state.applications?.let {
                addProperty("applications", it)
            }
        }
    }
}
