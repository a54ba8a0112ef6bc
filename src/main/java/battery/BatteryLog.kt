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
}
