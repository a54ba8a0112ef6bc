/*
 * Formats epoch milliseconds or a Date as text with a two-digit day, abbreviated month and
 * four-digit year, and parses such text back into a Date. Every call goes through one lazily built
 * SimpleDateFormat in the default locale and is synchronized on this object.
 */
package app.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object DateFormatter {


    private val formatter: SimpleDateFormat by lazy { SimpleDateFormat("dd MMM yyyy") }
    private val defaultTimeZone: TimeZone by lazy { TimeZone.getDefault() }

    private fun GregorianCalendar.apply(time: Long): GregorianCalendar {
        timeInMillis = time
        return this
    }

    // One SimpleDateFormat serves every thread, so its calls take turns.
    @Synchronized
    fun formatDate(time: Long): String = formatter.run {
        GregorianCalendar()
            .apply(time)
            .timeInMillis
            .let { format(it) }
    }

    @Synchronized
    fun format(date: Date): String = formatter.format(date)

    @Synchronized
    fun parse(text: String): Date = formatter.parse(text)!!
}
