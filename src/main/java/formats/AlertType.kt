/*
 * Two clock patterns; fromValue picks by position, with 0 giving TwelveHour, and asShortName
 * returns the pattern itself.
 */
package formats

import android.content.Context

/** The clock format of the app's texts; stored by ordinal. */
enum class AlertType(val pattern: String) {
    TwelveHour("h:mm a"),
    TwentyFourHour("HH:mm");

    fun asShortName(context: Context): String = pattern

    companion object {
        fun fromValue(value: Int): AlertType = entries[value]
    }
}
