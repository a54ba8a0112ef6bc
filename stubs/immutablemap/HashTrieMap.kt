// Stand-in for the hash-trie map of kotlinx.collections.immutable's implementations (internal in
// Compose runtime's copy of it): a map held by a node, a put that returns the new node and the
// size change, and a builder over the node.
package immutablemap

import mutability.Ownership

class TrieNode<K, V>(internal val entries: Map<K, V>) {
    /** Returns null when [key] already maps to this same [value]. */
    fun put(keyHash: Int, key: K, value: V, shift: Int): ModificationResult<K, V>? {
        val present = entries.containsKey(key)
        if (present && entries[key] === value) return null
        return ModificationResult(TrieNode(entries + (key to value)), if (present) 0 else 1)
    }

    companion object {
        val EMPTY = TrieNode<Nothing, Nothing>(emptyMap())
    }
}

class ModificationResult<K, V>(val node: TrieNode<K, V>, val sizeDelta: Int)

open class HashTrieMap<K, V>(val node: TrieNode<K, V>, override val size: Int) : AbstractMap<K, V>() {
    override val entries: Set<Map.Entry<K, V>>
        get() = node.entries.entries
}

open class HashTrieMapBuilder<K, V>(map: HashTrieMap<K, V>) {
    var node: TrieNode<K, V> = map.node
    var size: Int = map.size
    var ownership = Ownership()
}
