package app.util.sort

/**
 * A comparator that orders [kotlin.Comparable] objects in reverse of their natural ordering.
 */
internal class ReverseOrder private constructor() : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Arguments are swapped: compare(1, 2) is positive, so larger values sort first.
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        // Returns the shared ascending instance rather than a new wrapper.
        return NaturalOrder.ASCENDING
    }

    companion object {
        val DESCENDING = ReverseOrder()
    }
}
