// Stand-in for Compose UI's internal MeasuringIntrinsics (androidx.compose.ui.layout): a layout
// modifier's intrinsic size, found by measuring it around a child sized by its own intrinsics.
package app.layout

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object IntrinsicMeasurer {
    fun minWidth(modifier: MeasuringModifier, scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int =
        measure(modifier, scope, IntrinsicChild(measurable, min = true, width = true), Constraints(maxHeight = height)).width

    fun maxWidth(modifier: MeasuringModifier, scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int =
        measure(modifier, scope, IntrinsicChild(measurable, min = false, width = true), Constraints(maxHeight = height)).width

    fun minHeight(modifier: MeasuringModifier, scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, width: Int): Int =
        measure(modifier, scope, IntrinsicChild(measurable, min = true, width = false), Constraints(maxWidth = width)).height

    fun maxHeight(modifier: MeasuringModifier, scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, width: Int): Int =
        measure(modifier, scope, IntrinsicChild(measurable, min = false, width = false), Constraints(maxWidth = width)).height

    private fun measure(modifier: MeasuringModifier, scope: IntrinsicMeasureScope, child: Measurable, constraints: Constraints): MeasureResult {
        val measureScope = object : MeasureScope, IntrinsicMeasureScope by scope {}
        return with(modifier) { measureScope.measure(child, constraints) }
    }

    private class IntrinsicChild(
        private val measurable: IntrinsicMeasurable,
        private val min: Boolean,
        private val width: Boolean
    ) : Measurable, IntrinsicMeasurable by measurable {
        override fun measure(constraints: Constraints): Placeable {
            if (width) {
                val w = if (min) measurable.minIntrinsicWidth(constraints.maxHeight) else measurable.maxIntrinsicWidth(constraints.maxHeight)
                return SizedPlaceable(w, if (constraints.hasBoundedHeight) constraints.maxHeight else 0)
            }
            val h = if (min) measurable.minIntrinsicHeight(constraints.maxWidth) else measurable.maxIntrinsicHeight(constraints.maxWidth)
            return SizedPlaceable(if (constraints.hasBoundedWidth) constraints.maxWidth else 0, h)
        }
    }

    private class SizedPlaceable(width: Int, height: Int) : Placeable() {
        init {
            measuredSize = IntSize(width, height)
        }

        override fun get(alignmentLine: AlignmentLine): Int = AlignmentLine.Unspecified

        override fun placeAt(position: IntOffset, zIndex: Float, layerBlock: (GraphicsLayerScope.() -> Unit)?) {}
    }
}
