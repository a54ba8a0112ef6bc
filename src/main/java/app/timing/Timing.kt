/*
 * Times a block with two MonotonicTimeSource readings and converts the difference to milliseconds
 * as a Double. Both public functions go through measureTimedResult.
 */
package app.timing

import kotlin.Pair

/**
 * **Note:** Timing uses nanoseconds mapped to millis in doubles.
 */
object Timing {

  fun measureMillis(code: () -> Unit): Double = measureTimedResult(code).second

  fun <T> measureWithResult(code: () -> T): Pair<T, Double> {
    val pairing = measureTimedResult(code)
    return Pair(pairing.first, pairing.second)
  }

  private fun <T> measureTimedResult(code: () -> T): Pair<T, Double> {
    val timer = MonotonicTimeSource
    val start = timer.read()
    val value = code()
    val elapsed = timer.read() - start
    // Dividing by 1,000,000 treats the readings as nanoseconds, so 2,500,000 becomes 2.5.
    return Pair(value, elapsed.toDouble() / 1000000)
  }
}
