/*
 * Maps a stored ordinal back to its colour setting; out-of-range values throw.
 */
package app.widget

/** A widget's text colour; Auto contrasts with the background. Stored by ordinal. */
enum class ColorSetting {
    Auto,
    Black,
    White;

    companion object {
        fun fromValue(value: Int): ColorSetting = entries[value]
    }
}
