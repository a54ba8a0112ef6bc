/*
 * Holds a device id, two version numbers, an update date, a byte log and a compression flag, and
 * compares and hashes instances by the log's content.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureBatteryLog (
    val deviceId: String,
    val jsonVersion: Long,
    val securityVersion: Long,
    val dateUpdated: Date,
    val log: ByteArray,
    val isCompressed: Boolean,
) {
    /**
     * Replaces the generated equals, which would compare the log array by reference, so separate
     * arrays holding equal bytes still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureBatteryLog

        if (deviceId != other.deviceId) return false
        if (jsonVersion != other.jsonVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (dateUpdated != other.dateUpdated) return false
        if (!log.contentEquals(other.log)) return false
        return isCompressed == other.isCompressed
    }

    /**
     * Hashes exactly the fields equals checks, so equal instances hash alike; a new constructor
     * field must be added to both methods.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + jsonVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + dateUpdated.hashCode()
        result = 31 * result + log.contentHashCode()
        result = 31 * result + isCompressed.hashCode()
        return result
    }
}
