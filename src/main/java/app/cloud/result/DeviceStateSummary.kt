package app.cloud.result

import java.util.Date

/** The metadata of another device's state document. */
data class DeviceStateSummary(
    val deviceId: String,
    val jsonVersion: Long,
    val securityVersion: Long,
    val dateUpdated: Date,
)
