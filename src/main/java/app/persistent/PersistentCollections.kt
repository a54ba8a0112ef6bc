package app.persistent

import M.g_2
import N.l_2

/**
 * Returns the shared persistent map type, so callers get builder() for bulk edits.
 */
fun <K, V> emptyMap(): PersistentMap<K, V> = O.d_2.f.a()

/**
 * Typed as MutablePersistentList, so add and remove calls return lists instead of Unit.
 */
fun <T> emptyList(): MutablePersistentList<T> = l_2.b()

fun <T> emptySet(): g_2<T> = P.b_2.g.a()
