package app.extensions

import logs.LogRequest

import strange.watch.longevity.ion.database.json.LogRequestJsonConverter

/**
 * Converts a LogRequest object to its JSON string representation
 */
fun LogRequest.toJsonString(): String {
    // Field layout comes from LogRequestJsonConverter; this only stringifies its object.
    val jsonObject = LogRequestJsonConverter.requestToJsonObject(this)
    return jsonObject.toString()
}
