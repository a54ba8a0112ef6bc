// Stand-in for Compose foundation's internal ScrollConfig (androidx.compose.foundation.gestures),
// which turns a mouse-wheel event into a scroll offset.
package ui.scroll

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

internal interface ScrollConfig {
    fun calculateMouseWheelScroll(density: Density, event: PointerEvent, bounds: IntSize): Offset
}
