/*
 * Provides variadic max and min helpers that fold kotlin.math max or min over the first argument
 * and any extra ones.
 */
package app.util.sort

import kotlin.math.max
import kotlin.math.min

object NumberUtils {
    @JvmStatic
    fun maxFloat (a: Float, vararg other: Float): Float {
        // Starting from a means an empty vararg returns a unchanged. For example, maxInt(3, 7, 5)
        // gives 7.
        var result = a
        for (value in other) {
            // kotlin.math.max returns NaN if either value is NaN, so one NaN argument makes the
            // result NaN.
            result = max(result, value)
        }
        return result
    }
    @JvmStatic
    fun maxInt (a: Int, vararg other: Int): Int {
        var result = a
        for (value in other) {
            result = max(result, value)
        }
        return result
    }

    @JvmStatic
    fun minFloat (a: Float, vararg other: Float): Float {
        var result = a
        for (value in other) {
            result = min(result, value)
        }
        return result
    }
}
