/*
 * Describes a request from a sender to an addressee, with version numbers, creation and expiry
 * dates, a fulfilled flag and a byte payload, and compares requests by content.
 */
package app.sync.model

import java.util.Date

@Suppress("ArrayInDataClass")
data class SecureRequest(
    val requestId: String,
    val senderId: String,
    val addresseeId: String,
    val jsonVersion: Long,
    val securityVersion: Long,
    val isCompressed: Boolean,
    val dateCreated: Date,
    val expiry: Date,
    val fulfilled: Boolean,
    val payload: ByteArray,
) {
    /**
     * Compares all ten fields, with the payload array checked last by content; changing fulfilled
     * or expiry makes two otherwise identical requests unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SecureRequest

        if (requestId != other.requestId) return false
        if (senderId != other.senderId) return false
        if (addresseeId != other.addresseeId) return false
        if (jsonVersion != other.jsonVersion) return false
        if (securityVersion != other.securityVersion) return false
        if (isCompressed != other.isCompressed) return false
        if (dateCreated != other.dateCreated) return false
        if (expiry != other.expiry) return false
        if (fulfilled != other.fulfilled) return false
        if (!payload.contentEquals(other.payload)) return false
        // Reached only when every field, including the payload bytes, has matched.
        return true
    }

    /**
     * Folds in the same ten fields in the order equals checks them, hashing the payload by content
     * so equal requests share a code.
     */
    override fun hashCode(): Int {
        var result = requestId.hashCode()
        result = 31 * result + senderId.hashCode()
        result = 31 * result + addresseeId.hashCode()
        result = 31 * result + jsonVersion.hashCode()
        result = 31 * result + securityVersion.hashCode()
        result = 31 * result + isCompressed.hashCode()
        result = 31 * result + dateCreated.hashCode()
        result = 31 * result + expiry.hashCode()
        result = 31 * result + fulfilled.hashCode()
        result = 31 * result + payload.contentHashCode()
        return result
    }
}
