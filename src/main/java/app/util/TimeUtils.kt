/*
 * Gives current wall-clock milliseconds and one day in milliseconds (86,400,000), recomputed per
 * read.
 */
package app.util

import java.util.concurrent.TimeUnit

val nowMillis: Long
    get() = System.currentTimeMillis()

val dayMillis: Long
    get() = TimeUnit.DAYS.toMillis(1)

object TimeUtils {
    fun nowMillis(): Long = app.util.nowMillis
    fun dayMillis(): Long = app.util.dayMillis
}
