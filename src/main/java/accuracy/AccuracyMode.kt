package accuracy

/** How exactly the periodic monitor keeps its interval; stored by ordinal. */
enum class AccuracyMode {
    Highest,
    Balanced,
    Eco;

    companion object {
        fun fromValue(value: Int): AccuracyMode = entries[value]
    }
}
