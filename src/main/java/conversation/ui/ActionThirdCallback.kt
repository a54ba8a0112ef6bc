/*
 * A no-argument callback that forwards ActionThird to onEvent on each call.
 */
package conversation.ui

internal class ActionThirdCallback(
    private val onEvent: (ConversationEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onEvent(ConversationEvent.ActionThird)
    }
}
