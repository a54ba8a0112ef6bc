/*
 * Draws conversationInfo for a lazy list item and passes along the state's dataTimeRangeMillis,
 * which may be null.
 */
package conversation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MessageItemTimestamp(
    private val state: ConversationUiState,
) {
    @Composable
    fun renderTimestamp(item: LazyItemScope) {
        with(item) {
            conversationInfo(dataTimeRangeMillis = state.dataTimeRangeMillis)
        }
    }
}
