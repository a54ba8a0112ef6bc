// Stand-in for the index and unsupported-operation checks of Compose's collection internals.
package app.collections

object CollectionPreconditions {
    fun checkElementIndex(index: Int, size: Int) {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index: $index, size: $size")
    }

    fun throwUnsupported(): Nothing = throw UnsupportedOperationException()
}
