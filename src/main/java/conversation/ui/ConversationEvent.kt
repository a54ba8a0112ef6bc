/*
 * Events raised by the conversation content; SendMessage and TextChanged are the only ones that
 * carry text.
 */
package conversation.ui

sealed class ConversationEvent {
    class SendMessage(val message: String) : ConversationEvent()
    class TextChanged(val text: String) : ConversationEvent()
    object ClearSelection : ConversationEvent()
    object NavigateUp : ConversationEvent()
    object ActionFirst : ConversationEvent()
    object ActionSecond : ConversationEvent()
    object ActionThird : ConversationEvent()
    object RetryResponse : ConversationEvent()
}
