/*
 * A shared event consumer that accepts any ConversationEvent and does nothing.
 */
package conversation.ui

internal object NullCheckingConsumer : (ConversationEvent) -> Unit {
    override operator fun invoke(it: ConversationEvent) = Unit
}
