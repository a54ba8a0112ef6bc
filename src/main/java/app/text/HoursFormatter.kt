/*
 * Renders hours as zero-padded hh:mm:ss. For example, 1.5 gives 01:30:00; fractions of a second
 * are dropped.
 */
package app.text

import java.util.Locale

object HoursFormatter {
    /** Formats a number of hours as hh:mm:ss. */
    fun format(hours: Double): String {
        val totalSeconds = (hours * 3600).toLong()
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
    }
}
