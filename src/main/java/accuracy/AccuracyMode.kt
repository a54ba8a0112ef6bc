package accuracy

import com.belverel.sw.ion.R

/** How exactly the periodic monitor keeps its interval; stored by ordinal. */
enum class AccuracyMode(val labelRes: Int) {
    Highest(R.string.accuracy_highest),
    Balanced(R.string.accuracy_balanced),
    Eco(R.string.accuracy_eco);

    companion object {
        fun fromValue(value: Int): AccuracyMode = entries[value]
    }
}
