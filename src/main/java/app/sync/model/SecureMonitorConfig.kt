/*
 * Holds a device id, an app version, a security version and an update date with a config byte
 * array and a compression flag, and compares instances by content.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureMonitorConfig(
    val deviceId: String,
    val appVersion: Long,
    val securityVersion: Long,
    val dateUpdated: Date,
    val config: ByteArray,
    val isCompressed: Boolean,
) {
    /**
     * Overrides the generated equals so the config array is matched byte by byte rather than by
     * reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureMonitorConfig

        if (deviceId != other.deviceId) return false
        if (appVersion != other.appVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (dateUpdated != other.dateUpdated) return false
        if (!config.contentEquals(other.config)) return false
        return isCompressed == other.isCompressed
    }

    /**
     * Folds in each constructor field with the multiplier 31, so any new field needs adding here
     * and in equals.
     */
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + dateUpdated.hashCode()
        result = 31 * result + config.contentHashCode()
        result = 31 * result + isCompressed.hashCode()
        return result
    }
}
