/*
 * Renders the response error indicator in a lazy list item and wires its action to a callback that
 * turns any event into ClearSelection.
 */
package conversation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MessageItemContent(
    private val onEvent: (ConversationEvent) -> Unit,
) {
    @Composable
    fun renderItem(item: LazyItemScope) {
        with(item) {
            // Keyed on onEvent, so the same callback is reused across recompositions until a
            // different onEvent arrives.
            val selection: (ConversationEvent) -> Unit = remember(onEvent) {
                SelectionCallback(onEvent = onEvent)
            }
            responseErrorIndicator(
                onAction = selection,
            )
        }
    }
}
