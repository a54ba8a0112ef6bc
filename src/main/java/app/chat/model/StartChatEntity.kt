/*
 * Gson model for the reply to a chat-start request. It holds expiry, message and status, all
 * private and set only by deserialization. Equality and the hash cover all three fields.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

class StartChatEntity {
    // checks if the status of the response is success
    fun isSuccess(): Boolean {
        // This is a case-sensitive exact match, so "Success" gives false. If the JSON had no
        // status, reading the lateinit field throws.
        return status == "SUCCESS"
    }

    @SerializedName("expiry")
    private var expiry: Long = 0

    @SerializedName("message")
    private lateinit var message: String

    @SerializedName("status")
    private lateinit var status: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StartChatEntity) return false

        if (expiry != other.expiry) return false
        if (message != other.message) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = expiry.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "StartChatEntity(expiry=$expiry, message=$message, status=$status)"
    }
}
