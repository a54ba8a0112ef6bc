/*
 * Maps the hour format to an index: twelve-hour 0, twenty-four-hour 1.
 */
package app.extensions

import formats.AlertType

fun AlertType.toHourFormatIndex() = when (this) {
    AlertType.TwelveHour -> 0
    AlertType.TwentyFourHour -> 1
}
