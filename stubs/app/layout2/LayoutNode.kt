// Stand-in for Compose UI's internal LayoutNode (androidx.compose.ui.node): the scope and child
// measurables that its intrinsics are asked with.
package app.layout2

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope

internal interface LayoutNode {
    val measureScope: IntrinsicMeasureScope
    val widthMeasurables: List<IntrinsicMeasurable>
    val heightMeasurables: List<IntrinsicMeasurable>
}
