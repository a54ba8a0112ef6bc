/*
 * Room entity implementing DeviceInfo: node_id is the primary key, so storing a device whose node
 * id is already stored conflicts with that row.
 */
package devicestate

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.deviceinfo.DeviceInfo

/**
 * A wearable paired with this phone, a row of connected_device.
 */
@Entity(tableName = "connected_device")
data class ConnectedDevice(
    @PrimaryKey @ColumnInfo(name = "node_id") val id: String,
    @ColumnInfo(name = "display_name") val name: String,
    override val manufacturer: String,
    override val model: String,
    @ColumnInfo(name = "battery_technology") val batteryTechnology: String?,
    @ColumnInfo(name = "battery_capacity") val batteryCapacity: Int?,
) : DeviceInfo {
    /**
     * The column-named fields are exposed under their DeviceInfo names.
     */
    override val deviceId get() = id
    override val technology get() = batteryTechnology
    override val capacity get() = batteryCapacity
}
