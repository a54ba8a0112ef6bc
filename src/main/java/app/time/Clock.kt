/*
 * Reads the system wall clock; every method goes through now, so they all share one source.
 */
package app.time

import java.util.Date

/** The app's wall clock. */
object Clock {

    fun now(): Long = System.currentTimeMillis()

    fun nowMillis(): Long = now()

    fun currentDate(): Date = Date(now())

    fun formattedNow(): String = TimeFormatter.formatDateTime(now())
}
