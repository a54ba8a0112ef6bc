package conversation.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToLatestCoroutine(
    private val listState: LazyListState,
) {
    /**
     * Suspends until the scroll animation ends, unlike LaunchSendMessage, which does not wait.
     */
    suspend operator fun invoke() {
        // Scroll to the first item of the list.
        listState.animateScrollToItem(index = 0)
    }
}
