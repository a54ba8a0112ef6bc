package dalraTro

import labels.LevelLabels

object ThresholdLabelMapper {
    // Picks the label for the 20-point band the level falls into.
    fun getLabelRes(level: Int): Int = when {
        // The checks run top-down with a strict >, so 80 maps to high, 21 to low, and 20 or any
        // negative value to veryLow.
        level > 80 -> LevelLabels.veryHigh
        level > 60 -> LevelLabels.high
        level > 40 -> LevelLabels.medium
        level > 20 -> LevelLabels.low
        else       -> LevelLabels.veryLow
    }
}
