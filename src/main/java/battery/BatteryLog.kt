package battery

/**
 * A device's battery states, oldest first.
 */
data class BatteryLog(
    val title: String?,
    val states: List<BatteryState>,
) {
    private val createdAt = System.currentTimeMillis()

    fun entryCount(): Int = states.size

    /** The time of the first state. */
    fun timestampMillis(): Long = states.first().timestamp

    fun createdAtMillis(): Long = createdAt

    /** Whether the newest state is at most [millis] old. */
    fun isWithin(millis: Long): Boolean = states.isNotEmpty() && System.currentTimeMillis() - states.last().timestamp <= millis

    val startTimestamp: Long get() = states.minOf { it.timestamp }

    val highestTemperature: Float get() = states.maxOf { it.temperature }

    val lowestTemperature: Float get() = states.minOf { it.temperature }

    val averageTemperature: Float get() = states.map { it.temperature }.average().toFloat()

    val highestVoltage: Int get() = states.maxOf { it.voltage }

    val lowestVoltage: Int get() = states.minOf { it.voltage }

    val averageVoltage: Float get() = states.map { it.voltage }.average().toFloat()

    /** Percent per hour over the intervals in which the level fell. */
    val averageDrainRate: Float get() = averageRate { previous, next -> next.level < previous.level }

    /** Percent per hour over the intervals in which the level rose. */
    val averageChargeRate: Float get() = averageRate { previous, next -> next.level > previous.level }

    private fun averageRate(counts: (BatteryState, BatteryState) -> Boolean): Float {
        var levels = 0
        var millis = 0L
        states.sortedBy { it.timestamp }.zipWithNext().filter { (previous, next) -> counts(previous, next) }.forEach { (previous, next) ->
            levels += kotlin.math.abs(next.level - previous.level)
            millis += next.timestamp - previous.timestamp
        }
        return if (millis > 0) levels * 3_600_000f / millis else 0f
    }
}
