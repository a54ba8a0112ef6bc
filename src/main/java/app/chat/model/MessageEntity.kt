/*
 * Gson data class for one chat message: a role and its text.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class MessageEntity(
    @SerializedName("role") val role: String,
    @SerializedName("message") val message: String
)
