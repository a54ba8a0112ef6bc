/*
 * Read-only views of a BatteryLog for display, mostly passing through the log's own figures or
 * those of its newest state. Times are in milliseconds, and rates are in percent per hour, as the
 * conversion in the charge estimate implies.
 */
package app.display

import app.monitor.drainRate
import app.monitor.isCharging
import app.monitor.isUnavailable
import app.monitor.lastState
import app.monitor.predictionMs
import battery.BatteryLog
import java.util.concurrent.TimeUnit

/** Where the log's battery stands: draining, charging, or drained to zero. */
enum class LogStatus {
    Draining, Charging, Depleted;

    fun isDraining() = this != Charging

    fun isDepleted() = this == Depleted
}

fun BatteryLog.sampleCount(): Int = states.size

fun BatteryLog.isValid(): Boolean = states.isNotEmpty() && !lastState.isUnavailable

fun BatteryLog.isDischarging(): Boolean = !isCharging

fun BatteryLog.status(): LogStatus = when {
    // Charging is checked first, so a charging log at level 0 reports Charging, not Depleted; the
    // emptiness check keeps lastState from being read on a log with no states. Depleted still
    // counts as draining.
    isCharging -> LogStatus.Charging
    states.isNotEmpty() && lastState.level == 0 -> LogStatus.Depleted
    else -> LogStatus.Draining
}

fun BatteryLog.dischargeRate(): Float = drainRate.coerceAtLeast(0f)

fun BatteryLog.chargeRate(): Float = averageChargeRate

fun BatteryLog.estimatedDischargeTime(): Long? = predictionMs

/**
 * Percent left to full divided by the rate, times one hour in ms: at level 40 and 20 per hour, 60
 * / 20 × 3,600,000 = 10,800,000. A zero or negative rate gives null.
 */
fun BatteryLog.estimatedChargeTime(): Long? =
    if (chargeRate() > 0f) ((100 - lastState.level) / chargeRate() * TimeUnit.HOURS.toMillis(1)).toLong() else null

/** The estimate counted down from the newest state's time. */
fun BatteryLog.remainingDischargeTime(): Long = (estimatedDischargeTime() ?: 0L) - (System.currentTimeMillis() - lastState.timestamp)

/**
 * The estimate minus the time elapsed since the newest state; the result turns negative once the
 * estimate has passed, or at once when there is no estimate.
 */
fun BatteryLog.remainingChargeTime(): Long = (estimatedChargeTime() ?: 0L) - (System.currentTimeMillis() - lastState.timestamp)

fun BatteryLog.currentTemperature(): Float = lastState.temperature

fun BatteryLog.minTemperature(): Float = lowestTemperature

fun BatteryLog.maxTemperature(): Float = highestTemperature

fun BatteryLog.currentVoltage(): Int = lastState.voltage

fun BatteryLog.minVoltage(): Int = lowestVoltage

fun BatteryLog.maxVoltage(): Int = highestVoltage
