/*
 * Holds an error report whose fields map to snake_case JSON keys through SerializedName; toJson
 * serializes the whole object with a new Gson instance.
 */
package app.report

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * An error report with its messages, serialized with Gson.
 */
data class AiErrorReport(
    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("device_type")
    val deviceType: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("instructions_id")
    val instructionsId: Int,

    @SerializedName("messages")
    val messages: List<ReportMessage>?
) {
    /**
     * Converts the report to JSON.
     */
    fun toJson(): String {
        // With default Gson settings, a null messages list is left out of the JSON rather than
        // written as null.
        return Gson().toJson(this)
    }

    override fun toString(): String =
        "AIErrorReportModel(deviceId=$deviceId, deviceType=$deviceType, description=$description, " +
            "instructionsId=$instructionsId, messages=$messages)"
}
