/*
 * Adapts onEvent to an event-taking callback, so the error indicator's action in
 * MessageItemContent always sends ClearSelection.
 */
package conversation.ui

/**
 * Sends [ConversationEvent.ClearSelection], ignoring the received event.
 */

internal class SelectionCallback(
    private val onEvent: (ConversationEvent) -> Unit,
) : (ConversationEvent) -> Unit {
    override operator fun invoke(it: ConversationEvent) {
        onEvent(ConversationEvent.ClearSelection)
    }
}
