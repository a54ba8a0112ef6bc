// Stand-in for Compose runtime's PersistentCompositionLocalMap (sealed there) and its read: a
// persistent map from composition locals to their state, with a builder.
package runtime

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.State

interface CompositionLocalStateMap : Map<CompositionLocal<Any?>, State<Any?>> {
    fun <T> read(key: CompositionLocal<T>): T

    fun put(key: CompositionLocal<Any?>, value: State<Any?>): CompositionLocalStateMap

    fun builder(): Builder

    interface Builder {
        fun build(): CompositionLocalStateMap
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> readCompositionLocal(map: CompositionLocalStateMap, key: CompositionLocal<T>): T =
    (map[key as CompositionLocal<Any?>] ?: throw IllegalStateException("$key is not provided")).value as T
