package ui.scroll

import ui.scroll.ScrollConfig

/**
 * Every receiver gets the same ScaledScrollDelta object, with no new instance per call.
 */
internal object ScrollDefaults {

    /** Returns the shared [ScaledScrollDelta] for any receiver. */
    fun androidx.compose.ui.node.CompositionLocalConsumerModifierNode.defaultScrollDelta(): ScrollConfig = ScaledScrollDelta
}
