/*
 * Room row for a device that the cloud reports, which also implements DeviceInfo so identity and
 * battery hardware can be read the same way as from any other source. ColumnInfo sets the column
 * names wherever they differ from the property names, and Room needs a type converter to store the
 * Date columns.
 */
package app.device

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.deviceinfo.DeviceInfo
import device.DeviceType
import java.util.Date

/**
 * A device known through the cloud, a row of remote_device.
 */
@Entity(tableName = "remote_device")
data class RemoteDevice(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "parent_id") val parentId: String?,
    @ColumnInfo(name = "app_version") val appVersion: Long,
    val name: String,
    @ColumnInfo(name = "device_type") val type: DeviceType,
    override val manufacturer: String,
    override val model: String,
    @ColumnInfo(name = "battery_technology") val batteryTech: String?,
    @ColumnInfo(name = "battery_capacity_mah") val batteryCapacity: Int?,
    @ColumnInfo(name = "date_updated") val dateUpdated: Date,
    @ColumnInfo(name = "date_created") val dateCreated: Date,
) : DeviceInfo {
    /**
     * These getters have no backing field, so they add no columns; they expose the id and the
     * battery columns under DeviceInfo's names.
     */
    override val deviceId get() = id
    override val technology get() = batteryTech
    override val capacity get() = batteryCapacity
}
