/*
 * Modifier node that replaces incoming parent data with itself, letting the parent layout read its
 * settable value as a ValueHolder.
 */
package app.layout

import androidx.compose.ui.node.ParentDataModifierNode
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density

class ValueNode(
    private var value: Any?
) : Modifier.Node(),
    ParentDataModifierNode,
    ValueHolder {

    override fun getValue(): Any? = value

    fun setValue(v: Any?) {
        value = v
    }

    override fun Density.modifyParentData(incomingValue: Any?): Any = this@ValueNode
}
