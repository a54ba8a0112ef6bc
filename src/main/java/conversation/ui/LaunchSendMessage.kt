/*
 * A no-argument callback that launches a coroutine in the given scope to animate the list to index
 * 0, and it returns before the scroll finishes.
 */
package conversation.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSendMessage(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            // Scroll to the first item of the list
            listState.animateScrollToItem(index = 0)
        }
    }
}
