/*
 * Read-only list type whose default subList returns a PersistentList view that reads from the
 * original list.
 */
package app.persistent

import app.collections.CollectionPreconditions

interface PersistentList<out E> : List<E>, PersistentCollection<E> {
    override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> =
        SubList(this, fromIndex, toIndex)

    // View over a range of the parent list; nested sub lists point to the same parent.
    private class SubList<E : Any?> constructor(
        private val parent: PersistentList<E>,
        private val offset: Int,
        private val end: Int
    ) : AbstractList<E>(), PersistentList<E> {
        // Set once in init from the validated range, so size never reads the parent.
        private var _size: Int

        init {
            CollectionPreconditions.checkRangeIndexes(offset, end, parent.size)
            _size = end - offset
        }

        override val size: Int
            get() = _size

        override fun get(index: Int): E {
            CollectionPreconditions.checkElementIndex(index, _size)
            return parent[offset + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> {
            CollectionPreconditions.checkRangeIndexes(fromIndex, toIndex, _size)

            // Indexes are checked against this view and then shifted by offset onto the parent.
            // For a parent of size 10, subList(2, 8) followed by subList(1, 3) gives
            // SubList(parent, 3, 5), whose get(0) is parent[3].
            return SubList(parent, fromIndex + offset, offset + toIndex)
        }
    }
}
