/*
 * The date and time patterns are mutable shared state. setFormats replaces both, and every later
 * call, including formatDateTime and its aliases, uses the new patterns. Until setFormats is
 * called, the day-month-year and 24-hour patterns apply.
 */
package app.time

import android.text.format.DateUtils
import formats.AlertLevel
import formats.AlertType
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** Formats instants in the date and clock formats the user chose (setFormats). */
object TimeFormatter {

    /**
     * SimpleDateFormat takes the default locale when it is created, so a later locale change is
     * not seen until setFormats builds new formats.
     */
    private var dateFormat = SimpleDateFormat(AlertLevel.DayMonthYear.pattern)
    private var timeFormat = SimpleDateFormat(AlertType.TwentyFourHour.pattern)
    private val longDateFormat = DateFormat.getDateInstance(DateFormat.LONG)

    fun setFormats(date: AlertLevel, time: AlertType) {
        dateFormat = SimpleDateFormat(date.pattern)
        timeFormat = SimpleDateFormat(time.pattern)
    }

    fun formatDate(date: Date): String = dateFormat.format(date)

    fun formatDate(millis: Long): String = formatDate(Date(millis))

    fun formatLongDate(date: Date): String = longDateFormat.format(date)

    fun formatTime(date: Date): String = timeFormat.format(date)

    fun formatTime(millis: Long): String = formatTime(Date(millis))

    /**
     * Joins the date and the time with one space, each formatted by its own pattern.
     */
    fun formatDateTime(millis: Long): String = "${formatDate(millis)} ${formatTime(millis)}"

    fun format(millis: Long): String = formatDateTime(millis)

    fun formatMillis(millis: Long): String = formatDateTime(millis)

    /** Minutes in the given duration. */
    fun formatDuration(durationMillis: Long): String = TimeUnit.MILLISECONDS.toMinutes(durationMillis).toString()

    /**
     * Uses the Android platform's relative phrasing, measured from the current time.
     */
    fun timeAgo(millis: Long): String = DateUtils.getRelativeTimeSpanString(millis).toString()

    fun elapsed(millis: Long): String = timeAgo(millis)
}
