/*
 * Compose layout modifier node whose measurement is whatever lambda measureBlock currently holds;
 * reassigning it changes later measurements without replacing the node.
 */
package app.layout

import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope

class LayoutModifierImpl(
    var measureBlock: MeasureScope.(Measurable, Constraints) -> MeasureResult
) : Modifier.Node(), LayoutModifierNode {
    /**
     * The receiver MeasureScope passes through to the block, whose result is returned unchanged.
     */
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        return measureBlock(measurable, constraints)
    }

    override fun toString(): String = "LayoutModifierImpl(measureBlock=$measureBlock)"
}
