/*
 * Builds a version 4 database file by hand with raw SQL: three tables with one row each. It then
 * opens the file through MainDatabase and checks that each row survives the migration to 502. It
 * also checks that the cloud device gets an app version and a type, and that an empty summaries
 * table answers queries.
 */
package app.battery

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import device.DeviceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import strange.watch.longevity.ion.database.MainDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainDatabaseUpgradeTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() = resetMainDatabase()

    @Test
    fun version4DatabaseIsMigratedTo502KeepingItsRows() {
        // Mode 0 is private mode; use closes the file before MainDatabase opens it.
        context.openOrCreateDatabase("ion4.db", 0, null).use { db: SQLiteDatabase ->
            db.execSQL("CREATE TABLE battery_log (id TEXT NOT NULL, node_id TEXT NOT NULL, time_ms INTEGER NOT NULL, level INTEGER NOT NULL, temperature_celsius REAL NOT NULL, voltage INTEGER NOT NULL, health INTEGER NOT NULL, is_plugged INTEGER NOT NULL, is_charging INTEGER NOT NULL, applications TEXT, PRIMARY KEY(id))")
            db.execSQL("CREATE TABLE connected_device (node_id TEXT NOT NULL, display_name TEXT NOT NULL, manufacturer TEXT NOT NULL, model TEXT NOT NULL, battery_technology TEXT, battery_capacity INTEGER, PRIMARY KEY(node_id))")
            db.execSQL("CREATE TABLE cloud_device (id TEXT NOT NULL PRIMARY KEY, parent_id TEXT, name TEXT NOT NULL, manufacturer TEXT NOT NULL, model TEXT NOT NULL, battery_technology TEXT, battery_capacity_mah INTEGER, date_updated TEXT NOT NULL)")
            // Booleans are stored in INTEGER columns, so the row writes 1 for both the plugged and
            // the charging flag.
            db.execSQL("INSERT INTO battery_log VALUES ('s1', 'phone', 1000, 64, 30.0, 3800, 2, 1, 1, NULL)")
            db.execSQL("INSERT INTO connected_device VALUES ('w1', 'Watch', 'Maker', 'M1', 'Li-ion', 300)")
            db.execSQL("INSERT INTO cloud_device VALUES ('c1', NULL, 'Tablet', 'Maker', 'T1', NULL, NULL, '2024-01-01T00:00:00.000Z')")
            // Setting the SQLite user version to 4 is what makes the open path migrate from
            // version 4.
            db.version = 4
        }

        val database = MainDatabase.getDatabase(context)

        // The DAO calls block, and Room rejects queries on the main thread unless allowed, so they
        // run on another thread.
        offMainThread {
            // The phone's only state had level 64.
            assertEquals(64, database.batteryLogDao.getLatestLog("phone").blockingGet().level)
            assertEquals("Watch", database.connectedDeviceDao.getAll().blockingGet().single().name)
            val cloudDevice = database.cloudDeviceDao.getAll().blockingGet().single()
            assertEquals("Tablet", cloudDevice.name)
            // The row had no such columns before, so these are the values the migration fills in.
            assertEquals(440L, cloudDevice.appVersion)
            assertEquals(DeviceType.Unknown, cloudDevice.type)
            // The summaries table exists after the migration but has no rows for the phone.
            assertEquals(emptyList<Any>(), database.summaryDao.getSummaries("phone"))
            // Reading the version back shows the file now stands at 502.
            assertEquals(502, database.openHelper.readableDatabase.version)
        }
    }
}
