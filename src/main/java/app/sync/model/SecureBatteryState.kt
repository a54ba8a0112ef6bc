/*
 * Holds a device id, two version numbers, an update date, a device-state byte array and a
 * compression flag, and treats instances as equal when the array contents match.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureBatteryState(
    val deviceId: String,
    val jsonVersion: Long,
    val securityVersion: Long,
    val dateUpdated: Date,
    val deviceState: ByteArray,
    val isCompressed: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureBatteryState

        if (deviceId != other.deviceId) return false
        if (jsonVersion != other.jsonVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (dateUpdated != other.dateUpdated) return false
        // contentEquals matches arrays element by element, while a plain != here would treat
        // copies of the same bytes as different.
        if (!deviceState.contentEquals(other.deviceState)) return false
        return isCompressed == other.isCompressed
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + jsonVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + dateUpdated.hashCode()
        result = 31 * result + deviceState.contentHashCode()
        // On the JVM a Boolean hashes to 1231 for true and 1237 for false, so this step adds one
        // of those to 31 times the running result.
        result = 31 * result + isCompressed.hashCode()
        return result
    }
}
