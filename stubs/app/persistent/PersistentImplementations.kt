// Stand-in for the persistent vector, ordered map and ordered set of kotlinx.collections.immutable's
// implementations (internal there), typed as the app.persistent interfaces and backed by the real ones.
package app.persistent

import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.persistentSetOf

/**
 * Delegation with by does not forward equals, hashCode or toString, so the wrappers in this file
 * compare by identity, unlike the library's lists, maps and sets, which compare by contents.
 */
internal class PersistentVector<E>(private val list: kotlinx.collections.immutable.PersistentList<E>) :
    MutablePersistentList<E>, List<E> by list {
    override fun builder(): MutablePersistentList.ListBuilder<E> = Builder(list.builder())

    override fun add(element: E): MutablePersistentList<E> = PersistentVector(list.add(element))
    override fun addAll(elements: Collection<E>): MutablePersistentList<E> = PersistentVector(list.addAll(elements))
    override fun set(index: Int, element: E): MutablePersistentList<E> = PersistentVector(list.set(index, element))
    override fun add(index: Int, element: E): MutablePersistentList<E> = PersistentVector(list.add(index, element))
    override fun removeAt(index: Int): MutablePersistentList<E> = PersistentVector(list.removeAt(index))
    override fun remove(element: E): MutablePersistentList<E> = PersistentVector(list.remove(element))
    override fun removeAll(elements: Collection<E>): MutablePersistentList<E> = PersistentVector(list.removeAll(elements))
    override fun removeAll(predicate: (E) -> Boolean): MutablePersistentList<E> = PersistentVector(list.removeAll(predicate))
    override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> = super<MutablePersistentList>.subList(fromIndex, toIndex)

    private class Builder<E>(private val backing: kotlinx.collections.immutable.PersistentList.Builder<E>) :
        MutablePersistentList.ListBuilder<E>, MutableList<E> by backing {
        override fun build(): MutablePersistentList<E> = PersistentVector(backing.build())
    }
}

internal fun <E> persistentVectorOf(): MutablePersistentList<E> = PersistentVector(persistentListOf())

internal class PersistentOrderedMap<K, V>(private val map: kotlinx.collections.immutable.PersistentMap<K, V>) :
    PersistentMap<K, V>, Map<K, V> by map {
    override fun builder(): PersistentMap.MapBuilder<K, V> = Builder(map.builder())

    private class Builder<K, V>(private val backing: kotlinx.collections.immutable.PersistentMap.Builder<K, V>) :
        PersistentMap.MapBuilder<K, V>, MutableMap<K, V> by backing {
        override fun build(): PersistentMap<K, V> = PersistentOrderedMap(backing.build())
    }

    companion object {
        fun <K, V> emptyOf(): PersistentMap<K, V> = PersistentOrderedMap(persistentMapOf())
    }
}

internal class PersistentOrderedSet<E>(private val set: kotlinx.collections.immutable.PersistentSet<E>) :
    PersistentSet<E>, Set<E> by set {
    companion object {
        fun <E> emptyOf(): PersistentSet<E> = PersistentOrderedSet(persistentSetOf())
    }
}
