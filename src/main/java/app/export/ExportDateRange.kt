/*
 * Stores a start and end in milliseconds; getDays rounds the gap to whole days, so 36 hours gives
 * 2.
 */
package app.export

import kotlin.math.roundToLong

data class ExportDateRange(val start: Long, val end: Long) {
    fun getDays(): Long {
        return ((end - start) / (1000.0 * 60.0 * 60.0 * 24.0)).roundToLong()
    }
}
