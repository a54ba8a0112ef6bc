/*
 * Holds one chat message and its header and footer flags, and draws them through message() inside
 * the given lazy item scope.
 */
package conversation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MessageItemNotice(
    private val chatMessage: ChatMessage,
    private val showHeader: Boolean,
    private val showFooter: Boolean,
) {
    @Composable
    fun renderNotice(item: LazyItemScope) {
        with(item) {
            message(chatMessage, showHeader, showFooter)
        }
    }
}
