/*
 * Node callbacks for size and constraint changes, with empty default bodies so an implementer
 * overrides only what it needs.
 */
package app.layout2

import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Constraints

interface LayoutCallbacks : DelegatableNode {
    fun onSizeChanged(size: Long) {}
    fun onConstraintsChanged(constraints: Constraints) {}
}
