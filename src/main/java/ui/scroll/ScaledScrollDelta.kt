package ui.scroll

import ui.scroll.ScrollConfig

/** Sums the deltas of all changes in the event and scales the total by minus 64 units in pixels. */
internal object ScaledScrollDelta : ScrollConfig {
    override fun calculateMouseWheelScroll(
        density: androidx.compose.ui.unit.Density,
        event: androidx.compose.ui.input.pointer.PointerEvent,
        bounds: androidx.compose.ui.unit.IntSize
    ): androidx.compose.ui.geometry.Offset {
        val changes: List<androidx.compose.ui.input.pointer.PointerInputChange> = event.changes
        var total = androidx.compose.ui.geometry.Offset.Zero
        for (i in 0 until changes.size) {
            total = total.plus(changes[i].scrollDelta)
        }
        // The sign and scale are applied once to the summed total, not per change.
        return total.times(-with(density) { androidx.compose.ui.unit.Dp(64f).toPx() })
    }
}
