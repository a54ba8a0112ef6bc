/*
 * Declares a list type whose add, set and remove operations each return a MutablePersistentList
 * instead of Unit or Boolean. It also has a builder that exposes a MutableList and turns back into
 * this type through build.
 */
package app.persistent

interface MutablePersistentList<E : Any?> : PersistentList<E>, PersistentCollection<E> {

    fun builder(): MutablePersistentList.ListBuilder<E>

    interface ListBuilder<E : Any?> : MutableList<E> {
        fun build(): MutablePersistentList<E>
    }

    fun add(element: E): MutablePersistentList<E>

    fun addAll(elements: Collection<E>): MutablePersistentList<E>

    fun set(
        index: Int,
        element: E
    ): MutablePersistentList<E>

    fun add(
        index: Int,
        element: E
    ): MutablePersistentList<E>

    fun removeAt(index: Int): MutablePersistentList<E>

    fun remove(element: E): MutablePersistentList<E>

    fun removeAll(elements: Collection<E>): MutablePersistentList<E>

    fun removeAll(predicate: (E) -> Boolean): MutablePersistentList<E>
}
