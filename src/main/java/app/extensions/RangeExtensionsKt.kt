package app.extensions

import battery.BatteryLog

/**
 * Throws NoSuchElementException when entries is empty; one entry gives 0.
 */
fun BatteryLog.spanOf(): Long {
    return entries.maxOf { it.timestamp } - entries.minOf { it.timestamp }
}

fun List<BatteryLog>.spanOfList(): Long {
    return maxOf { it.endTime } - minOf { it.startTime }
}
