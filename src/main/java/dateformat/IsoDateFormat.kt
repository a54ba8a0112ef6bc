/*
 * Both methods build a fresh formatter per call, because SimpleDateFormat holds mutable state and
 * cannot be shared across threads.
 */
package dateformat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** ISO 8601 dates in UTC, e.g. "2024-05-01T12:30:00.000Z", as the cloud records and the database keep them. */
object IsoDateFormat {
    private fun formatter() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    fun format(date: Date): String = formatter().format(date)

    /**
     * Throws ParseException on text that does not match the pattern.
     */
    fun parse(text: String): Date = formatter().parse(text)!!
}
