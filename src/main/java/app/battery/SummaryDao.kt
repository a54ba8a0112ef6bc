/*
 * Room DAO over the summary table whose methods return their results directly, with no Rx wrapper.
 * It offers a replace-on-conflict batch insert, delete and lookup by id, and a device's summaries
 * ordered newest first.
 */
package app.battery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.summary.EnergySummary

@Dao
interface SummaryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(summaries: List<EnergySummary>)

    @Query("DELETE FROM summary WHERE id = :id")
    fun delete(id: String)

    @Query("SELECT * FROM summary WHERE device_id = :deviceId ORDER BY time_created_millis DESC")
    fun getSummaries(deviceId: String): List<EnergySummary>

    /**
     * Nullable, so an id that matches no row gives null instead of an error.
     */
    @Query("SELECT * FROM summary WHERE id = :id")
    fun getSummary(id: String): EnergySummary?
}
