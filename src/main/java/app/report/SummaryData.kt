package app.report

import com.google.gson.annotations.SerializedName

/**
 * A timestamped prompt and its summary.
 */
data class SummaryData(
    @SerializedName("timestamp")
    val time: Long,

    @SerializedName("prompt")
    val prompt: String,

    @SerializedName("summary")
    val summary: String
)
