package app.cloud.result

import java.util.Date

/** The metadata of a request document; success marks it fulfilled. */
data class RequestSummary(
    val id: String,
    val senderId: String,
    val addresseeId: String,
    val success: Boolean,
    val created: Date,
    val expire: Date,
)
