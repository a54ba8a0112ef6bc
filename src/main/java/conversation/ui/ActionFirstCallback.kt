/*
 * A no-argument callback that forwards ActionFirst to onEvent on each call.
 */
package conversation.ui

internal class ActionFirstCallback(
    private val onEvent: (ConversationEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onEvent(ConversationEvent.ActionFirst)
    }
}
