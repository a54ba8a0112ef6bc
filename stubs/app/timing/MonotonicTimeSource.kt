// Stand-in for the Kotlin standard library's internal kotlin.time.MonotonicTimeSource: a reading
// of the monotonic clock in nanoseconds.
package app.timing

internal object MonotonicTimeSource {
    fun read(): Long = System.nanoTime()
}
