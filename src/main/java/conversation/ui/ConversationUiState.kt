package conversation.ui

/**
 * [State] data model for Conversation [Composable].
 */
data class ConversationUiState(
    val dataTimeRangeMillis: Long?,
    var awaitingResponse: Boolean = false,
    val responseError: Boolean = false,
    val messages: List<ChatMessage>,
)
