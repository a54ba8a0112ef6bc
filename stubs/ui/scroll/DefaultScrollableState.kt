// Stand-in for Compose foundation's internal DefaultScrollableState, which
// ScrollableStateFactory builds around a delta callback.
package ui.scroll

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope

internal class DefaultScrollableState(val onDelta: (Float) -> Float) : ScrollableState {
    private val scrollScope = object : ScrollScope {
        override fun scrollBy(pixels: Float): Float = if (pixels.isNaN()) 0f else onDelta(pixels)
    }
    private val scrollMutex = MutatorMutex()
    private val isScrollingState = mutableStateOf(false)

    override fun dispatchRawDelta(delta: Float): Float = onDelta(delta)

    override suspend fun scroll(scrollPriority: MutatePriority, block: suspend ScrollScope.() -> Unit): Unit =
        coroutineScope {
            scrollMutex.mutateWith(scrollScope, scrollPriority) {
                isScrollingState.value = true
                try {
                    block()
                } finally {
                    isScrollingState.value = false
                }
            }
        }

    override val isScrollInProgress: Boolean
        get() = isScrollingState.value
}
