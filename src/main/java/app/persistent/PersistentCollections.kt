/*
 * Empty map, list and set factories; inside this package they shadow the default-imported
 * kotlin.collections functions of the same names.
 */
package app.persistent

import app.persistent.PersistentSet
import app.persistent.persistentVectorOf

fun <K, V> emptyMap(): PersistentMap<K, V> = PersistentOrderedMap.emptyOf()

fun <T> emptyList(): MutablePersistentList<T> = persistentVectorOf()

fun <T> emptySet(): PersistentSet<T> = PersistentOrderedSet.emptyOf()
