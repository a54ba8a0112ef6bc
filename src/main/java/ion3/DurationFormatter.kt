/*
 * Truncates to whole minutes, then shows the largest non-zero unit.
 */
package ion3

import android.content.Context
import java.util.concurrent.TimeUnit

/** Formats a duration in milliseconds as days, hours and minutes, e.g. "1d 2h", "3h 05m", "7m". */
class DurationFormatter(context: Context) {

    /**
     * For 93,780,000 ms: 1563 minutes, days 1, hours 26 % 24 = 2, giving "1d 2h"; minutes are
     * dropped once days appear.
     */
    fun format(millis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val days = minutes / (24 * 60)
        val hours = minutes / 60 % 24
        return when {
            days > 0 -> "${days}d ${hours}h"
            hours > 0 -> String.format("%dh %02dm", hours, minutes % 60)
            else -> "${minutes}m"
        }
    }

    fun formatDuration(millis: Long): String = format(millis)
}
