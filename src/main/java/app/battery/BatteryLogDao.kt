/*
 * Room DAO over battery_log that returns RxJava 2 Completable and Single. Rows are filtered by
 * node_id and sorted by time_ms. Inserts replace rows whose keys clash. Reads come newest first
 * for recent and latest lookups, and oldest first for range queries.
 */
package app.battery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import battery.BatteryState
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface BatteryLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(log: BatteryState): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(logs: List<BatteryState>): Completable

    @Query("DELETE FROM battery_log WHERE id = :id")
    fun delete(id: String): Completable

    @Query("DELETE FROM battery_log WHERE node_id = :nodeId")
    fun deleteByNodeId(nodeId: String): Completable

    /**
     * Uses strict less-than, so a row stamped exactly at timeMs is kept.
     */
    @Query("DELETE FROM battery_log WHERE node_id = :nodeId AND time_ms < :timeMs")
    fun deleteBefore(nodeId: String, timeMs: Long): Completable

    @Query("SELECT * FROM battery_log WHERE node_id = :nodeId ORDER BY time_ms DESC LIMIT :limit")
    fun getRecentLogs(nodeId: String, limit: Int): Single<List<BatteryState>>

    /**
     * A node with no rows makes this Single fail with Room's EmptyResultSetException instead of
     * emitting a value; getOldestLog behaves the same.
     */
    @Query("SELECT * FROM battery_log WHERE node_id = :nodeId ORDER BY time_ms DESC LIMIT 1")
    fun getLatestLog(nodeId: String): Single<BatteryState>

    @Query("SELECT * FROM battery_log WHERE node_id = :nodeId ORDER BY time_ms ASC LIMIT 1")
    fun getOldestLog(nodeId: String): Single<BatteryState>

    /**
     * Both time bounds here and in getLogsBetween are exclusive, so rows at exactly timeMs,
     * startMs or endMs are left out.
     */
    @Query("SELECT * FROM battery_log WHERE node_id = :nodeId AND time_ms > :timeMs ORDER BY time_ms DESC")
    fun getLogsAfter(nodeId: String, timeMs: Long): Single<List<BatteryState>>

    @Query("SELECT * FROM battery_log WHERE node_id = :nodeId AND time_ms > :startMs AND time_ms < :endMs ORDER BY time_ms ASC")
    fun getLogsBetween(nodeId: String, startMs: Long, endMs: Long): Single<List<BatteryState>>

    @Query("SELECT * FROM battery_log WHERE time_ms < :timeMs AND node_id = :nodeId ORDER BY time_ms ASC")
    fun getLogsBefore(nodeId: String, timeMs: Long): Single<List<BatteryState>>

    /**
     * Returns the same rows as getLogsAfter, ordered oldest first instead of newest first.
     */
    @Query("SELECT * FROM battery_log WHERE time_ms > :timeMs AND node_id = :nodeId ORDER BY time_ms ASC")
    fun getLogsSince(nodeId: String, timeMs: Long): Single<List<BatteryState>>
}
