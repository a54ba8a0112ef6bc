package battery

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One reading of a device's battery, a row of battery_log.
 */
@Entity(tableName = "battery_log")
data class BatteryState(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "node_id") val deviceId: String,
    @ColumnInfo(name = "time_ms") val timestamp: Long,
    val level: Int,
    @ColumnInfo(name = "temperature_celsius") val temperature: Float,
    val voltage: Int,
    val health: Int,
    @ColumnInfo(name = "is_plugged") val isPlugged: Boolean,
    @ColumnInfo(name = "is_charging") val isCharging: Boolean,
    val applications: String?,
) : Serializable
