/*
 * Holds a device id, two version numbers, update and creation dates, a device-info byte array and
 * a compression flag, and compares instances by array content.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureDeviceInfo(
        val deviceId: String,
        val jsonVersion: Long,
        val securityVersion: Long,
        val dateUpdated: Date,
        val dateCreated: Date,
        val deviceInfo: ByteArray,
        val isCompressed: Boolean,
) {
    /**
     * Both dates take part, and Date equality compares milliseconds, so instances that differ only
     * in dateCreated are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureDeviceInfo

        if (deviceId != other.deviceId) return false
        if (jsonVersion != other.jsonVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (dateUpdated != other.dateUpdated) return false
        if (dateCreated != other.dateCreated) return false
        if (!deviceInfo.contentEquals(other.deviceInfo)) return false
        return isCompressed == other.isCompressed
    }

    /**
     * Hashes the same seven fields that equals compares, with the array hashed by content, so
     * equal instances give equal codes.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + jsonVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + dateUpdated.hashCode()
        result = 31 * result + dateCreated.hashCode()
        result = 31 * result + deviceInfo.contentHashCode()
        result = 31 * result + isCompressed.hashCode()
        return result
    }
}
