/*
 * Wraps each new text string in TextChanged and forwards it to onEvent.
 */
package conversation.ui

internal class TextInputCallback(
    private val onEvent: (ConversationEvent) -> Unit,
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        onEvent(ConversationEvent.TextChanged(it))
    }
}
