/*
 * Read-only map that can be copied into a MutableMap builder and rebuilt.
 */
package app.persistent

interface PersistentMap<K : Any?, out V : Any?> : Map<K, V> {

    fun builder(): PersistentMap.MapBuilder<K, @UnsafeVariance V>
    interface MapBuilder<K : Any?, V : Any?> : MutableMap<K, V> {
        fun build(): PersistentMap<K, V>
    }
}
