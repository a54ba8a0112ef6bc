/*
 * Holds the settings screen state: the data sharing limit with its bounds, also given as floats,
 * and the chat session option with its timeout.
 */
package app.zalvonor.settings

class ZalvoNorSettingsState(
    val dataSharingLimit: DataSharingLimit,
    val chatSessionTimeout: ChatSessionTimeout
) {

    data class DataSharingLimit(
        private val value: Long,
        private val minimum: Long,
        private val maximum: Long
    ) {
        // Float forms of the limit values.
        val valueAsFloat: Float get() = value.toFloat()
        val minimumAsFloat: Float get() = minimum.toFloat()
        val maximumAsFloat: Float get() = maximum.toFloat()

        /**
         * For bounds 7 and 90 this gives 83, narrowed to Int.
         */
        val range get() = (maximum - minimum).toInt()
    }

    data class ChatSessionTimeout(
        val keepChatSessions: Boolean,
        val timeoutMinutes: Long
    )
}
