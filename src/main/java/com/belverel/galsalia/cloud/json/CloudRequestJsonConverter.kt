/*
 * Maps a CloudRequest to and from a flat Gson JsonObject with snake_case keys. fromJson reads id,
 * sender_id, addressee_id, action, fulfilled and date_created as required members, and treats
 * extra and expiry as optional. toJson writes the same keys that fromJson reads. Dates pass
 * through IsoDateFormat as strings in both directions.
 */
package com.belverel.galsalia.cloud.json

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import dateformat.IsoDateFormat
import request.CloudRequest

object CloudRequestJsonConverter {

    /**
     * Yields null both for a missing key and for an explicit JSON null, so optional fields can use
     * ?. and ?:.
     */
    private fun getNonNullElement(jsonObject: JsonObject, memberName: String): JsonElement? {
        return if (jsonObject.has(memberName)) {
            val element = jsonObject.get(memberName)
            when (element) {
                null -> null
                is JsonNull -> null
                else -> element
            }
        } else {
            null
        }
    }

    fun fromJson(jsonObject: JsonObject): CloudRequest {
        // Required member: if the key is missing, get returns null and asString throws
        // NullPointerException.
        val id = jsonObject["id"].asString
        val senderId = jsonObject["sender_id"].asString
        val addresseeId = jsonObject["addressee_id"].asString
        val action = jsonObject["action"].asString
        val extraElement = getNonNullElement(jsonObject, "extra")
        // A missing or null extra becomes a null extra, and toJson writes a null parameter back as
        // JSON null.
        val extra = extraElement?.asString
        val fulfilled = jsonObject["fulfilled"].asBoolean
        val dateCreated = IsoDateFormat.parse(jsonObject["date_created"].asString)
        // Falls back to the creation date when no expiry is stored
        val expiry = IsoDateFormat.parse(
            (getNonNullElement(jsonObject, "expiry") ?: jsonObject["date_created"]).asString
        )

        return CloudRequest(
            id,
            senderId,
            addresseeId,
            action,
            extra,
            fulfilled,
            dateCreated,
            expiry
        )
    }

    fun toJson(request: CloudRequest): JsonObject {
        val requestJson = JsonObject()

        requestJson.addProperty("id", request.id)
        requestJson.addProperty("sender_id", request.source)
        requestJson.addProperty("addressee_id", request.addressee)
        requestJson.addProperty("action", request.action)
        requestJson.addProperty("extra", request.parameter)
        requestJson.addProperty("fulfilled", request.success)
        requestJson.addProperty("date_created", IsoDateFormat.format(request.created))
        requestJson.addProperty("expiry", IsoDateFormat.format(request.expire))

        return requestJson
    }
}
