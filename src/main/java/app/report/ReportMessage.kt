package app.report

import com.google.gson.annotations.SerializedName

/**
 * A message within the report.
 */
data class ReportMessage(
    @SerializedName("role")
    val role: String,

    @SerializedName("message")
    val message: String
)
