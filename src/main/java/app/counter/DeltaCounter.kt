/*
 * Mutable integer counter, starting at zero, that is adjusted by deltas or overwritten outright.
 */
package app.counter

data class DeltaCounter(private var count: Int = 0) {
    fun getCount() = count
    fun add(delta: Int) {
        count += delta
    }

    fun setCount(newCount: Int) {
        count = newCount
    }
}
