/*
 * Gson model for a chat: a nullable message list that only deserialization can set. Equality and
 * the hash follow the list, and a null list hashes to 0.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

class ChatEntity {
    @SerializedName("messages")
    var messages: List<MessageEntity>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatEntity) return false

        if (messages != other.messages) return false

        return true
    }

    override fun hashCode(): Int {
        return messages?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ChatEntity(messages=$messages)"
    }
}
