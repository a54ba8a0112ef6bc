// Stand-in for the list behind Compose's SnapshotStateList sub-lists (androidx.compose.runtime
// internals): a mutable list that counts its modifications.
package app.collections

interface BackingList<T> : MutableList<T> {
    val modCount: Int

    fun removeRange(fromIndex: Int, toIndex: Int)

    /** Keeps only [elements] within [start, end) and returns how many were removed. */
    fun retainAllInRange(elements: Collection<T>, start: Int, end: Int): Int
}
