/*
 * Parses strings into Gson JsonObjects and serializes any value to JSON, as extensions and an
 * object wrapper sharing one Gson.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.JsonObject

private val gson = Gson()

fun String.parseJsonObject(): JsonObject = gson.fromJson(this, JsonObject::class.java)

fun Any.toJsonString(): String = gson.toJson(this)

object JsonUtils {
    fun parseJsonObject(json: String): JsonObject = gson.fromJson(json, JsonObject::class.java)
    fun toJsonString(value: Any): String = gson.toJson(value)
}
