/*
 * Keeps one process-wide Room database in the file "ion4.db" and exposes four DAOs from it.
 * getDatabase creates the instance lazily under a lock, and buildDatabase registers the schema
 * migrations. The migrations create cloud_device, extend it, rename it to remote_device, and then
 * add a summary table. Room chooses the steps to run from the version numbers each Migration
 * declares, not from the order of the list. From version 443 it can reach 502 either directly or
 * through 501.
 */
package strange.watch.longevity.ion.database

import android.content.Context
import app.battery.BatteryLogDao
import app.battery.CloudDeviceDao
import app.battery.ConnectedDeviceDao
import app.battery.SummaryDao
import androidx.sqlite.db.SupportSQLiteDatabase
import logging.Logger
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

abstract class MainDatabase : RoomDatabase() {
    companion object {
        /**
         * The write is visible to other threads, so the unlocked first read in getDatabase sees a
         * fully published instance.
         */
        @Volatile
        private var instance: MainDatabase? = null
        fun getDatabase(context: Context): MainDatabase {
            // Double-checked locking: the fast path skips the lock once the database exists. The
            // second check inside the lock keeps two racing threads from building two databases.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also {
                    instance = it
                }
            }
        }

        /**
         * Each migration object is created once, the first time buildDatabase asks for it.
         */
        private val migration501To502Provider = lazy { Migration501To502() }
        private val migration443To502Provider = lazy { Migration443To502() }
        private val migration443To501Provider = lazy { Migration443To501() }
        private val migration442To443Provider = lazy { Migration442To443() }
        private val migration441To442Provider = lazy { Migration441To442() }
        private val migration44To441Provider = lazy { Migration44To441() }
        private val migration4To44Provider = lazy { Migration4To44() }
        private fun getMigration501To502Provider() = migration501To502Provider.value
        private fun getMigration443To502Provider() = migration443To502Provider.value
        private fun getMigration443To501Provider() = migration443To501Provider.value
        private fun getMigration442To443Provider() = migration442To443Provider.value
        private fun getMigration441To442Provider() = migration441To442Provider.value
        private fun getMigration44To441Provider() = migration44To441Provider.value
        private fun getMigration4To44Provider() = migration4To44Provider.value

        /**
         * The application context is used so the singleton does not hold on to a shorter-lived
         * context passed by the caller.
         */
        private fun buildDatabase(context: Context): MainDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                MainDatabase::class.java,
                "ion4.db"
            ).addMigrations(
                getMigration4To44Provider(),
                getMigration44To441Provider(),
                getMigration441To442Provider(),
                getMigration442To443Provider(),
                getMigration443To501Provider(),
                getMigration443To502Provider(),
                getMigration501To502Provider(),
            ).build()
        }
    }

    abstract val batteryLogDao: BatteryLogDao
    abstract val cloudDeviceDao: CloudDeviceDao
    abstract val connectedDeviceDao: ConnectedDeviceDao
    abstract val summaryDao: SummaryDao

    /**
     * IF NOT EXISTS lets this step run without error on a file that already has the cloud_device
     * table.
     */
    class Migration4To44 : Migration(4, 44) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS cloud_device (id TEXT NOT NULL PRIMARY KEY, parent_id TEXT, name TEXT NOT NULL, manufacturer TEXT NOT NULL, model TEXT NOT NULL, battery_technology TEXT, battery_capacity_mah INTEGER, date_updated TEXT NOT NULL)"
            )
        }
    }

    class Migration44To441 : Migration(44, 441) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "ALTER TABLE cloud_device ADD COLUMN device_type TEXT DEFAULT \"\" NOT NULL"
            )
        }
    }

    class Migration441To442: Migration(441, 442) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The rename must come first, because the next statement targets the new table name.
            // Existing rows get app_version 440.
            db.execSQL(
                "ALTER TABLE cloud_device RENAME TO remote_device"
            )
            db.execSQL(
                "ALTER TABLE remote_device ADD COLUMN app_version INTEGER NOT NULL DEFAULT 440"
            )
        }
    }

    class Migration442To443: Migration(442, 443) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "ALTER TABLE remote_device ADD COLUMN date_created TEXT DEFAULT \"\" NOT NULL"
            )
        }
    }

    /**
     * On this route, summary has no summary_version column until Migration501To502 adds it.
     */
    class Migration443To501: Migration(443, 501) {
        override fun migrate(db: SupportSQLiteDatabase) {
            Logger.info("Migrating 443 to 502")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS summary (id TEXT NOT NULL PRIMARY KEY, device_id TEXT NOT NULL, time_created_millis INTEGER NOT NULL, date_created TEXT NOT NULL, date_updated TEXT NOT NULL, summary TEXT NOT NULL, notes TEXT NOT NULL)"
            )
        }
    }

    /**
     * Builds summary with summary_version in a single step, so Room can skip version 501 entirely.
     */
    class Migration443To502 : Migration(443, 502) {
        override fun migrate(db: SupportSQLiteDatabase) {
            Logger.info("Migrating 443 to 502")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS summary (id TEXT NOT NULL PRIMARY KEY, device_id TEXT NOT NULL, summary_version INTEGER NOT NULL, time_created_millis INTEGER NOT NULL, date_created TEXT NOT NULL, date_updated TEXT NOT NULL, summary TEXT NOT NULL, notes TEXT NOT NULL)"
            )
        }
    }

    class Migration501To502: Migration(501, 502) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Summaries created under version 501 get summary_version 1.
            db.execSQL(
                "ALTER TABLE summary ADD COLUMN summary_version INTEGER DEFAULT 1 NOT NULL"
            )
        }
    }
}
