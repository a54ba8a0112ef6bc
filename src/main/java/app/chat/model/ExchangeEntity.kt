/*
 * Gson model pairing a chat id with one message. Both fields are lateinit, so equals, hashCode and
 * toString throw UninitializedPropertyAccessException unless the JSON supplied both keys. hashCode
 * combines the two with the usual 31 multiplier.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

class ExchangeEntity {
    @SerializedName("chat_id")
    private lateinit var chatId: String

    @SerializedName("message")
    lateinit var message: MessageEntity
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExchangeEntity) return false

        if (chatId != other.chatId) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = chatId.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExchangeEntity(chatId=$chatId, message=$message)"
    }


}
