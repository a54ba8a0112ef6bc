/*
 * Room DAO over connected_device. Insert replaces a clashing row, delete removes rows by node_id,
 * and getAll reads every row. ConnectedDeviceDaoImpl implements it.
 */
package app.battery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import devicestate.ConnectedDevice
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface ConnectedDeviceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(device: ConnectedDevice): Completable

    @Query("DELETE FROM connected_device WHERE node_id = :nodeId")
    fun delete(nodeId: String): Completable

    @Query("SELECT * FROM connected_device")
    fun getAll(): Single<List<ConnectedDevice>>
}
