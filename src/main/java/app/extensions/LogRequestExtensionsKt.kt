package app.extensions

import request.LogRequest

import strange.watch.longevity.ion.database.json.LogRequestJsonConverter

/**
 * Converts a LogRequest object to its JSON string representation
 */
fun LogRequest.toJsonString(): String {
    // Field layout comes from LogRequestJsonConverter; this only stringifies its object.
    val jsonObject = LogRequestJsonConverter.requestToJsonObject(this)
    return jsonObject.toString()
}
