/*
 * Persistent hash trie map from composition locals to their states, which read resolves through
 * readCompositionLocal. put leaves this map unchanged and returns either a new map built on the
 * updated root node or this same instance. The Builder edits nodes starting from an owner map, and
 * build wraps the edited node into a new map.
 */
package R

import immutablemap.HashTrieMap
import immutablemap.HashTrieMapBuilder
import immutablemap.TrieNode
import mutability.Ownership
import androidx.compose.runtime.CompositionLocal
import runtime.CompositionLocalStateMap
import androidx.compose.runtime.State
import runtime.readCompositionLocal

class PersistentMap(
    node: TrieNode<CompositionLocal<Any?>, State<Any?>>,
    size: Int
) : HashTrieMap<CompositionLocal<Any?>, State<Any?>>(
    node,
    size
), CompositionLocalStateMap {
    companion object {
        val empty = PersistentMap(
            TrieNode.EMPTY as TrieNode<CompositionLocal<Any?>, State<Any?>>,
            0
        )
    }

    override fun <T> read(key: CompositionLocal<T>): T = readCompositionLocal(this, key)

    override fun put(key: CompositionLocal<Any?>, value: State<Any?>): CompositionLocalStateMap {
        // A null result means the trie reports no change, so this map is returned instead of a
        // copy.
        val result = node.put(key.hashCode(), key, value, 0)
            ?: return this
        return PersistentMap(
            result.node,
            size + result.sizeDelta
        )
    }

    override fun builder(): Builder = Builder(this)

    class Builder(
        private var owner: PersistentMap
    ) : HashTrieMapBuilder<CompositionLocal<Any?>, State<Any?>>(owner),
        CompositionLocalStateMap.Builder {
        override fun build(): PersistentMap {
            var result: PersistentMap
            // While the builder's node is still the owner's node, nothing was edited and the owner
            // is returned as it is.
            if (node === owner.node) {
                result = owner
            } else {
                ownership = Ownership()
                result = PersistentMap(node as TrieNode<CompositionLocal<Any?>, State<Any?>>, size)
            }
            // The result becomes the new owner, so a second build with no edits in between returns
            // that same map again.
            owner = result as PersistentMap
            return result
        }
    }
}
