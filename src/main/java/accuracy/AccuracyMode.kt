/*
 * Each accuracy mode carries three string resources: its own label, then an efficiency level and
 * an accuracy level, which run in opposite directions across the three modes.
 */
package accuracy

import androidx.annotation.StringRes
import com.belverel.sw.ion.R


/** How exactly the periodic monitor keeps its interval; stored by ordinal. */
enum class AccuracyMode(
    @StringRes val labelRes: Int,
    @StringRes val efficiencyLabelResId: Int,
    @StringRes val accuracyLabelResId: Int
) {
    Highest(R.string.accuracy_mode_highest, R.string.level_low, R.string.level_high),
    Balanced(R.string.accuracy_mode_balanced, R.string.level_medium, R.string.level_medium),
    Eco(R.string.accuracy_mode_eco, R.string.level_high, R.string.level_low);

    companion object {
        /**
         * Looks up by position in the entry list, so reordering the constants changes which mode
         * an int selects, and a value outside 0..2 throws IndexOutOfBoundsException.
         */
        fun fromValue(value: Int): AccuracyMode = entries[value]
    }
}
