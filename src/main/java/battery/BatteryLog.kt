package battery

/**
 * A device's battery states, oldest first.
 */
data class BatteryLog(
    val title: String?,
    val states: List<BatteryState>,
)
