/*
 * Holds a record id with its update date and deletion flag.
 */
package app.sync.model

import java.util.Date

data class RemoteSummaryRecordReference(
    val id: String,
    val dateUpdated: Date,
    val isDeleted: Boolean,
)
