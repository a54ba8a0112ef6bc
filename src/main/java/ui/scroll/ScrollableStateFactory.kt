package ui.scroll

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import ui.scroll.DefaultScrollableState

object ScrollableStateFactory {

  /**
   * Nothing is remembered here, so use rememberScrollableState inside composition.
   */
  fun scrollableState(
    consumeScrollDelta: (delta: Float) -> Float
  ): ScrollableState = DefaultScrollableState(consumeScrollDelta)

  /**
   * Create and remember a [ScrollableState].
   *
   * @param consumeScrollDelta callback invoked with each delta; the latest callback passed in is
   *   always the one used, and its result is returned
   * @return the remembered [ScrollableState]
   */
  @Composable
  fun rememberScrollableState(
    consumeScrollDelta: (Float) -> Float
  ): ScrollableState {
    // Newer callbacks replace the stored one without rebuilding the state.
    val latestOnScrollConsumer by rememberUpdatedState(consumeScrollDelta)
    // remember has no keys, so the state is created once and always calls the latest callback.
    return remember {
      scrollableState { latestOnScrollConsumer(it) }
    }
  }
}
