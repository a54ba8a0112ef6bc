/*
 * Derives charge and drain figures from a BatteryLog, taking the level change and the duration
 * from only its first and last states. Rates are in percent per hour. drainRate keeps its sign,
 * while ratePerHour uses the absolute change.
 */
package app.monitor

import battery.BatteryLog
import battery.BatteryState
import java.util.concurrent.TimeUnit
import kotlin.math.abs

val BatteryState.isFull: Boolean get() = level == 100

val BatteryState.isUnavailable: Boolean get() = level < 0

/**
 * first() throws on an empty log, so startState and lastState need at least one state;
 * durationMillis and percentUsed check for an empty log themselves.
 */
val BatteryLog.startState: BatteryState get() = states.first()

val BatteryLog.lastState: BatteryState get() = states.last()

val BatteryLog.size: Int get() = states.size

val BatteryLog.durationMillis: Long
    get() = if (states.isEmpty()) 0L else lastState.timestamp - startState.timestamp

/** Percentage points between the first and the last state. */
val BatteryLog.percentUsed: Int get() = if (states.isEmpty()) 0 else abs(startState.level - lastState.level)

/**
 * Converts the duration to fractional hours. For example, 5,400,000 ms is 1.5 hours. A log that
 * falls from 80 to 65 over that span drains 10 percent per hour, so predictionMs is 65 / 10 hours,
 * or 23,400,000 ms.
 */
private val BatteryLog.hours: Float get() = durationMillis / TimeUnit.HOURS.toMillis(1).toFloat()

/** Percent lost per hour; zero or less when the level did not fall. */
val BatteryLog.drainRate: Float
    get() = if (states.size < 2 || hours <= 0f) 0f else (startState.level - lastState.level) / hours

/** Percent changed per hour, in either direction. */
val BatteryLog.ratePerHour: Float
    get() = if (states.size < 2 || hours <= 0f) 0f else percentUsed / hours

/** Time until empty at the drain rate, or null while the level does not fall. */
val BatteryLog.predictionMs: Long?
    get() = if (drainRate > 0f) (lastState.level / drainRate * TimeUnit.HOURS.toMillis(1)).toLong() else null

/**
 * Only the newest state decides whether the log is charging; an empty log counts as not charging.
 */
val BatteryLog.isCharging: Boolean get() = states.lastOrNull()?.isCharging == true

/** Percent gained per hour over the intervals in which the level rose. */
val BatteryLog.fastChargeRate: Float get() = averageChargeRate

/** Charging, and the level rose faster than the log's net rate. */
val BatteryLog.isFastCharging: Boolean get() = isCharging && fastChargeRate > ratePerHour
