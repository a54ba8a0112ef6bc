/*
 * Pairs an author with text; isUser holds only when author is exactly "user", compared
 * case-sensitively.
 */
package conversation.ui

data class ChatMessage(
    val author: String,
    val text: String
) {
    val isUser: Boolean
        get() = author == "user"
}
