package ui.scroll

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope

/**
 * Raw deltas go through dispatchRawDelta, and driven scrolling goes through scroll.
 */
interface ScrollableState {
  /**
   * Dispatches [delta] to this state.
   *
   * @param delta the delta to dispatch
   *
   * @return the value produced for [delta]
   */
  fun dispatchRawDelta(delta: Float): Float

  /**
   * Runs [block] with the given [scrollPriority].
   *
   * @param scrollPriority the priority of this scroll operation
   * @param block the scroll logic
   */
  suspend fun scroll(
    scrollPriority: MutatePriority = MutatePriority.Default,
    block: suspend ScrollScope.() -> Unit
  )

  /** Whether this state can scroll forward; true unless overridden. */
  fun canScrollForward(): Boolean = true

  /** Whether this state can scroll backward; true unless overridden. */
  fun canScrollBackward(): Boolean = true

  /**
   * The value is supplied by each implementation, and this interface gives no default.
   */
  val isScrollInProgress: Boolean
}
