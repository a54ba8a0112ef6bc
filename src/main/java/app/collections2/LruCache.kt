/*
 * Wraps a LinkedHashMap in access order, so each get or put of a key moves that entry to the end.
 * getEntries then iterates from least to most recently accessed.
 */
package app.collections2

/**
 * Map that keeps its entries in least-recently-accessed order.
 */
class LruCache<K : Any, V : Any>(capacity: Int, loadFactor: Float) {
    /**
     * The third argument, true, selects access order rather than insertion order.
     */
    private val map = LinkedHashMap<K, V>(capacity, loadFactor, true)

    operator fun get(key: K): V? = map[key]
    fun isEmpty(): Boolean = map.isEmpty()
    fun put(key: K, value: V): V? = map.put(key, value)
    fun remove(key: K): V? = map.remove(key)
    fun getEntries(): MutableSet<MutableMap.MutableEntry<K, V>> = map.entries
}
