/*
 * Returns the shared empty PersistentMap, which holds a zero-size empty trie.
 */
package R

fun empty() = PersistentMap.empty
