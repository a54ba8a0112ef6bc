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
    val timer = w8.a_2.a
    // The start is read right before code, so only code is timed.
    val start = timer.a()
    val value = code()
    val elapsed = timer.a() - start
    // A difference of 2,500,000 becomes 2.5.
    return Pair(value, elapsed.toDouble() / 1000000)
  }
}
