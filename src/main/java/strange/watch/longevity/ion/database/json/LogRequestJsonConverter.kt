/*
 * Parses a LogRequest from a JSON string or object, and writes it back as an object with a single
 * lastUpdateMs field.
 */
package strange.watch.longevity.ion.database.json

import request.LogRequest
import com.google.gson.Gson
import com.google.gson.JsonObject

object LogRequestJsonConverter {
    private val GSON = Gson()
    fun parseRequestString(jsonString: String): LogRequest {
        val obj = GSON.fromJson(jsonString, JsonObject::class.java)
        return parseRequest(obj)
    }

    fun parseRequest(jsonObject: JsonObject): LogRequest {
        return LogRequest(
            lastUpdateMs = jsonObject["lastUpdateMs"].asLong
        )
    }

    fun requestToJsonObject(request: LogRequest): JsonObject {
        return JsonObject().apply {
            addProperty("lastUpdateMs", request.lastUpdateMs)
        }
    }
}
