package app.layout

import app.layout.LayoutModifierNode
import app.ui.Modifier
import app.unit.Constraints

/**
 * measureBlock is a var, so assigning it changes the next measure without replacing the node.
 */
class LayoutModifierImpl(
    var measureBlock: MeasureScope.(Measurable, Constraints) -> MeasureResult
) : Modifier.Node(), LayoutModifierNode {
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        return measureBlock(measurable, constraints)
    }

    /**
     * The lambda prints with its default toString.
     */
    override fun toString(): String = "LayoutModifierImpl(measureBlock=$measureBlock)"
}
