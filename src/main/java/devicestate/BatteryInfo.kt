package devicestate

/** This phone's identity and battery hardware, read from the system. */
data class BatteryInfo(
    val id: String,
    val manufacturer: String,
    val model: String,
    val technology: String?,
    val capacitymAh: Int?
)
