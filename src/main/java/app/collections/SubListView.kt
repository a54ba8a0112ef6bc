/*
 * Presents the range from offset up to endIndex of a BackingList as a mutable list, adding offset
 * to each index and forwarding reads and writes. It copies the backing list's modCount at creation
 * and after each of its own changes. Its own edits therefore pass the check, while any other
 * change to the backing list makes the next checked call throw ConcurrentModificationException.
 */
package app.collections

import java.util.ConcurrentModificationException
import kotlin.jvm.internal.Ref

/** Implementation of [List.subList]. */
internal class SubListView<T> constructor(
    private val backingList: BackingList<T>,
    private val offset: Int,
    endIndex: Int
) : MutableList<T> {
    /**
     * Example: offset 2 and endIndex 5 give size 3, and get(1) reads backingList[3].
     */
    override var size: Int = endIndex - offset
        private set
    private var modCount: Int = backingList.modCount

    private fun checkModCount() {
        if (backingList.modCount != modCount) {
            throw ConcurrentModificationException()
        }
    }

    override fun add(element: T): Boolean {
        checkModCount()
        // Appends at the view's end, which in the backing list is offset + size, not the backing
        // list's end.
        backingList.add(offset + this@SubListView.size, element)
        this.size++
        modCount = backingList.modCount
        return true
    }

    override fun add(index: Int, element: T) {
        checkModCount()
        backingList.add(offset + index, element)
        this.size++
        modCount = backingList.modCount
    }

    /**
     * size and modCount change only when the backing list reports a change, so an empty collection
     * leaves the view as it was.
     */
    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        checkModCount()
        val result = backingList.addAll(index + offset, elements)
        if (result) {
            size += elements.size
            modCount = backingList.modCount
        }
        return result
    }

    override fun addAll(
        elements: Collection<T>
    ): Boolean {
        return addAll(size, elements)
    }

    override fun removeAt(index: Int): T {
        checkModCount()
        val result = backingList.removeAt(offset + index)
        size--
        modCount = backingList.modCount
        return result
    }

    /**
     * An empty view skips both the modCount check and the backing call, so clear on it never
     * throws.
     */
    override fun clear() {
        if (size > 0) {
            checkModCount()
            backingList.removeRange(offset, size + offset)
            size = 0
            modCount = backingList.modCount
        }
    }

    override fun contains(element: T): Boolean {
        return indexOf(element) >= 0
    }

    override fun containsAll(
        elements: Collection<T>
    ): Boolean {
        elements.forEach { if (!contains(it)) return false }
        return true
    }

    override operator fun get(index: Int): T {
        checkModCount()
        CollectionPreconditions.checkElementIndex(index, size)
        return backingList[offset + index]
    }

    override fun indexOf(element: T): Int {
        checkModCount()
        // Scans only offset up to offset + size and returns the position within the view, so with
        // offset 2 a match at backingList[4] gives 2.
        for (index in offset..<(offset + size)) {
            if (element == backingList[index]) {
                return (index - offset)
            }
        }
        return -1
    }

    override fun isEmpty(): Boolean {
        return size == 0
    }

    override fun iterator(): MutableIterator<T> {
        return listIterator()
    }

    override fun lastIndexOf(element: T): Int {
        checkModCount()
        for (i in (offset + size - 1) downTo offset) {
            if (element == backingList[i]) {
                return i - offset
            }
        }
        return -1
    }

    override fun listIterator(): MutableListIterator<T> {
        return listIterator(0)
    }

    override fun listIterator(index: Int): MutableListIterator<T> {
        checkModCount()
        // The cursor starts one before index, so the first next() returns the element at index;
        // listIterator(0) starts at -1.
        val cursor = Ref.IntRef().apply { element = index - 1 }
        return SubListIterator(cursor, this)
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        return if (index >= 0) {
            removeAt(index)
            true
        } else {
            false
        }
    }

    override fun removeAll(
        elements: Collection<T>
    ): Boolean {
        val iterator = elements.iterator()
        var result = false
        while (iterator.hasNext()) {
            // Each element of elements removes every occurrence from the view. The result is
            // true if any call removed something.
            val next = iterator.next()
            while (remove(next)) {
                result = true
            }
        }
        return result
    }

    override fun retainAll(
        elements: Collection<T>
    ): Boolean {
        checkModCount()
        // number of elements removed from the range
        val n = backingList.retainAllInRange(elements, offset, size + offset)
        // size and modCount change only when something was removed, and the result reports the
        // same.
        if (n > 0) {
            modCount = backingList.modCount
            size -= n
        }
        return n > 0
    }

    override operator fun set(index: Int, element: T): T {
        CollectionPreconditions.checkElementIndex(index, size)
        checkModCount()
        val result = backingList.set(index + offset, element)
        modCount = backingList.modCount
        return result
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> {
        // Bounds are relative to this view, and the new view sits directly on the same backing
        // list with shifted bounds rather than on this view.
        require(!((fromIndex < 0) || (fromIndex > toIndex) || (toIndex > size))) { "fromIndex or toIndex are out of bounds" }
        checkModCount()
        return SubListView(backingList, (fromIndex + offset), (toIndex + offset))
    }
}
