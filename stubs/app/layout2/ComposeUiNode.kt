// Stand-in for Compose UI's ComposeUiNode (androidx.compose.ui.node, internal there): the node
// setters that materializerOf applies.
package app.layout2

import androidx.compose.ui.Modifier

interface ComposeUiNode {
    var modifier: Modifier
    var compositeKeyHash: Int

    companion object {
        val SetModifier: ComposeUiNode.(Modifier) -> Unit = { this.modifier = it }
        val SetCompositeKeyHash: ComposeUiNode.(Int) -> Unit = { this.compositeKeyHash = it }
    }
}
