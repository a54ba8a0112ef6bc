/*
 * Computes the span between the earliest and latest state timestamps; an empty list throws.
 */
package app.extensions

import battery.BatteryLog
import battery.BatteryState

fun BatteryLog.spanOf(): Long {
    return states.maxOf { it.timestamp } - states.minOf { it.timestamp }
}

fun List<BatteryState>.spanOfList(): Long {
    return maxOf { it.timestamp } - minOf { it.timestamp }
}
