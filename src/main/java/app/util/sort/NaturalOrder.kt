package app.util.sort

/**
 * A comparator that orders [Comparable] objects using their natural ordering.
 */
internal class NaturalOrder private constructor() : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    /**
     * Returns the shared descending instance, so reversing twice gives ASCENDING back.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrder.DESCENDING
    }

    companion object {
        val ASCENDING = NaturalOrder()
    }
}
