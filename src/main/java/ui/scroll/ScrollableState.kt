package ui.scroll

import t.C_2
import ui.scroll.y_2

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
    scrollPriority: C_2 = C_2.Default,
    block: suspend y_2.() -> Unit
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
