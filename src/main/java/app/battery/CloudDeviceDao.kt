/*
 * Room DAO over remote_device that returns RxJava 2 types. It offers insert-or-replace, delete by
 * id, delete of every row, and a read of all rows as one list. RemoteDeviceDaoImpl implements it.
 */
package app.battery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.device.RemoteDevice
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface CloudDeviceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(device: RemoteDevice): Completable

    @Query("DELETE FROM remote_device WHERE id = :id")
    fun delete(id: String): Completable

    @Query("DELETE FROM remote_device")
    fun deleteAll(): Completable

    @Query("SELECT * FROM remote_device")
    fun getAll(): Single<List<RemoteDevice>>
}
