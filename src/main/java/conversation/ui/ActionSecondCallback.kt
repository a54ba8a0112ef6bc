/*
 * A no-argument callback that forwards ActionSecond to onEvent on each call.
 */
package conversation.ui

internal class ActionSecondCallback(
    private val onEvent: (ConversationEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onEvent(ConversationEvent.ActionSecond)
    }
}
