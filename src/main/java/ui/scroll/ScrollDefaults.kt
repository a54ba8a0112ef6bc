package ui.scroll

import ui.scroll.w_2

/**
 * Every receiver gets the same ScaledScrollDelta object, with no new instance per call.
 */
internal object ScrollDefaults {

    /** Returns the shared [ScaledScrollDelta] for any receiver. */
    fun p0.h_2.defaultScrollDelta(): w_2 = ScaledScrollDelta
}
