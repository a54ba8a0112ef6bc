package app.data

import java.util.Date

/** A summary kept on this device, as the sync compares it with the cloud's. */
data class LocalSummary(
    val id: String,
    val dateUpdated: Date,
)
