/*
 * Plain Int resource ids, declared from the highest band to the lowest; choosing the band is left
 * to callers.
 */
package labels

import com.belverel.sw.ion.R

/** The string resources naming the five battery level bands. */
object LevelLabels {
    val veryHigh = R.string.level_very_high
    val high = R.string.level_high
    val medium = R.string.level_medium
    val low = R.string.level_low
    val veryLow = R.string.level_very_low
}
