package accuracy

import androidx.annotation.StringRes
import com.belverel.sw.ion.R


/** How exactly the periodic monitor keeps its interval; stored by ordinal. */
enum class AccuracyMode(@StringRes val labelRes: Int) {
    Highest(R.string.accuracy_mode_highest),
    Balanced(R.string.accuracy_mode_balanced),
    Eco(R.string.accuracy_mode_eco);

    companion object {
        fun fromValue(value: Int): AccuracyMode = entries[value]
    }
}
