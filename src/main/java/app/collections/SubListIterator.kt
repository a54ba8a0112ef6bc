/*
 * Read-only list iterator over a SubListView. Its position is an IntRef holding the index of the
 * element last returned by next, or one before the next element. next advances and then reads, and
 * previous reads and then steps back. add, remove and set always throw through
 * CollectionPreconditions.
 */
package app.collections

import kotlin.jvm.internal.Ref

internal class SubListIterator<T> constructor(
    private val cursor: Ref.IntRef,
    private val list: SubListView<T>
) : MutableListIterator<T> {

    override fun add(element: T) {
        addUnsupported(element)
    }

    override fun hasNext(): Boolean {
        // The cursor sits one before the next element, so on a three-item view starting at -1,
        // hasNext stays true until the cursor reaches 2.
        return cursor.element < (list.size - 1)
    }

    override fun hasPrevious(): Boolean {
        return cursor.element >= 0
    }

    override operator fun next(): T {
        val index = cursor.element + 1
        CollectionPreconditions.checkElementIndex(index, list.size)
        cursor.element = index
        return list[index]
    }

    override fun nextIndex(): Int {
        return cursor.element + 1
    }

    override fun previous(): T {
        val index = cursor.element
        CollectionPreconditions.checkElementIndex(index, list.size)
        cursor.element = index - 1
        return list[index]
    }

    override fun previousIndex(): Int {
        return cursor.element
    }

    override fun remove() {
        removeUnsupported()
    }

    override fun set(element: T) {
        setUnsupported(element)
    }

    private fun addUnsupported(element: T): Nothing = CollectionPreconditions.throwUnsupported()

    private fun removeUnsupported(): Nothing = CollectionPreconditions.throwUnsupported()

    private fun setUnsupported(element: T): Nothing = CollectionPreconditions.throwUnsupported()
}
