/*
 * Holds one summary record: summary and device ids, two version numbers, update and creation
 * dates, a byte payload and a compression flag, with equality by content.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureSummaryRecord(
    val summaryId: String,
    val deviceId: String,
    val jsonVersion: Long,
    val securityVersion: Long,
    val dateUpdated: Date,
    val dateCreated: Date,
    val payload: ByteArray,
    val isCompressed: Boolean,
) {
    /**
     * Equality requires both ids to match, so records sharing a summaryId under different
     * deviceIds differ, and the payload is compared byte by byte.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureSummaryRecord

        if (summaryId != other.summaryId) return false
        if (deviceId != other.deviceId) return false
        if (jsonVersion != other.jsonVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (dateUpdated != other.dateUpdated) return false
        if (dateCreated != other.dateCreated) return false
        if (!payload.contentEquals(other.payload)) return false
        return isCompressed == other.isCompressed
    }

    /**
     * Starts from summaryId and folds in the other seven fields with multiplier 31, using the same
     * fields as equals.
     */
    override fun hashCode(): Int {
        var result = summaryId.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + jsonVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + dateUpdated.hashCode()
        result = 31 * result + dateCreated.hashCode()
        result = 31 * result + payload.contentHashCode()
        result = 31 * result + isCompressed.hashCode()
        return result
    }
}
