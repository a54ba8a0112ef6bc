package app.cloud.result

import java.util.Date

/** The metadata of another device's document. */
data class DeviceSummary(
    val deviceId: String,
    val dateUpdated: Date,
)
