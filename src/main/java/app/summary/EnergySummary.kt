package app.summary

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * An AI summary of a device's battery, a row of summary.
 */
@Entity(tableName = "summary")
data class EnergySummary(
    @PrimaryKey @ColumnInfo(name = "id") val summaryId: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    @ColumnInfo(name = "summary_version") val summaryVersion: Int,
    @ColumnInfo(name = "time_created_millis") val timeCreatedMillis: Long,
    @ColumnInfo(name = "date_created") val dateCreated: Date,
    @ColumnInfo(name = "date_updated") val dateUpdated: Date,
    val summary: String,
    val notes: String,
)
