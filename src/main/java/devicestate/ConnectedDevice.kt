package devicestate

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A wearable paired with this phone, a row of connected_device.
 */
@Entity(tableName = "connected_device")
data class ConnectedDevice(
    @PrimaryKey @ColumnInfo(name = "node_id") val id: String,
    @ColumnInfo(name = "display_name") val displayName: String,
    val manufacturer: String,
    val model: String,
    @ColumnInfo(name = "battery_technology") val batteryTechnology: String?,
    @ColumnInfo(name = "battery_capacity") val batteryCapacity: Int?,
)
