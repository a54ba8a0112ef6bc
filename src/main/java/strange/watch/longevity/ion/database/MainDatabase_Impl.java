/*
 * Supplies the concrete Room database behind MainDatabase: it builds the SQLite open helper,
 * creates and checks four tables, and hands out one lazily built DAO per table group.
 * createOpenHelper wires a RoomOpenHelper delegate whose callbacks create the tables on first
 * creation, drop them on destructive migration, and compare the live schema with the expected
 * column sets. On open, the delegate stores the database handle and starts the invalidation
 * tracker, which watches the same four tables that clearAllTables empties. Each DAO getter locks
 * on the database instance, so concurrent first calls still build a single DAO.
 */
package strange.watch.longevity.ion.database;

import androidx.room.InvalidationTracker;

import app.battery.BatteryLogDao;
import app.battery.BatteryLogDaoImpl;
import app.battery.CloudDeviceDao;
import app.battery.ConnectedDeviceDao;
import app.battery.ConnectedDeviceDaoImpl;
import app.battery.RemoteDeviceDaoImpl;
import app.battery.SummaryDao;
import app.battery.SummaryDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class MainDatabase_Impl extends MainDatabase {
    /**
     * Each cached DAO stays null until its getter first runs; volatile makes sure a thread that
     * skips the lock sees a fully built object once the reference is non-null.
     */
    private volatile BatteryLogDao batteryLogDao_access;
    /**
     * Holds the RemoteDeviceDaoImpl built by getCloudDeviceDao.
     */
    private volatile CloudDeviceDao connectedDeviceDao_access;
    /**
     * Holds the ConnectedDeviceDaoImpl built by getConnectedDeviceDao.
     */
    private volatile ConnectedDeviceDao cloudDeviceDao_access;
    private volatile SummaryDao summaryDao_access;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate receives the schema version, and the two strings passed after it are the
        // hashes RoomOpenHelper compares with the one stored in room_master_table to decide
        // whether the schema on disk is the expected one.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(502) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The column types, NOT NULL flags and primary keys here must agree with the
                // expectations built in onValidateSchema, or validation reports a mismatch for the
                // table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `battery_log` (`id` TEXT NOT NULL, `node_id` TEXT NOT NULL, `time_ms` INTEGER NOT NULL, `level` INTEGER NOT NULL, `temperature_celsius` REAL NOT NULL, `voltage` INTEGER NOT NULL, `health` INTEGER NOT NULL, `is_plugged` INTEGER NOT NULL, `is_charging` INTEGER NOT NULL, `applications` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `connected_device` (`node_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `model` TEXT NOT NULL, `battery_technology` TEXT, `battery_capacity` INTEGER, PRIMARY KEY(`node_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `remote_device` (`id` TEXT NOT NULL, `parent_id` TEXT, `app_version` INTEGER NOT NULL, `name` TEXT NOT NULL, `device_type` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `model` TEXT NOT NULL, `battery_technology` TEXT, `battery_capacity_mah` INTEGER, `date_updated` TEXT NOT NULL, `date_created` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `summary` (`id` TEXT NOT NULL, `device_id` TEXT NOT NULL, `summary_version` INTEGER NOT NULL, `time_created_millis` INTEGER NOT NULL, `date_created` TEXT NOT NULL, `date_updated` TEXT NOT NULL, `summary` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table holds a single row under a fixed id.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE overwrites that row, so right after creation the stored hash
                // equals the one passed to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7adf17ed048ed3cb49e6f3540d7d1fd1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets the drops succeed even when only some tables were ever created.
                db.execSQL("DROP TABLE IF EXISTS `battery_log`");
                db.execSQL("DROP TABLE IF EXISTS `connected_device`");
                db.execSQL("DROP TABLE IF EXISTS `remote_device`");
                db.execSQL("DROP TABLE IF EXISTS `summary`");
                // mCallbacks is null when no callbacks were registered; otherwise each one learns
                // of the destructive migration after the tables are already gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Registered callbacks get the newly created database, for example to seed rows
                // into the empty tables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before the callbacks run, so queries they issue go through
                // this open database.
                mDatabase = db;
                // The tracker is set up before the callbacks, so writes they make are already
                // observed.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // No step is needed before migrations run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers once migrations have finished.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // The four tables are checked in turn; the first mismatch returns a failed result
            // naming the table and its entity class with expected and found descriptions, and the
            // remaining tables are not read.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsBatteryLog = new HashMap<String, TableInfo.Column>(10);
                // The arguments give the column name, declared type, not-null flag, primary key
                // position (1 for the sole key column, 0 for the rest) and no default value.
                _columnsBatteryLog.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsBatteryLog.put("node_id", new TableInfo.Column("node_id", "TEXT", true, 0, null, 1));
                _columnsBatteryLog.put("time_ms", new TableInfo.Column("time_ms", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("temperature_celsius", new TableInfo.Column("temperature_celsius", "REAL", true, 0, null, 1));
                _columnsBatteryLog.put("voltage", new TableInfo.Column("voltage", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("health", new TableInfo.Column("health", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("is_plugged", new TableInfo.Column("is_plugged", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("is_charging", new TableInfo.Column("is_charging", "INTEGER", true, 0, null, 1));
                // applications is the only nullable column of battery_log, matching the TEXT
                // without NOT NULL in its CREATE TABLE.
                _columnsBatteryLog.put("applications", new TableInfo.Column("applications", "TEXT", false, 0, null, 1));
                // Empty foreign-key and index sets mean the live table must also have none for
                // equals to succeed.
                final HashSet<TableInfo.ForeignKey> _foreignKeysBatteryLog = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBatteryLog = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBatteryLog = new TableInfo("battery_log", _columnsBatteryLog, _foreignKeysBatteryLog, _indicesBatteryLog);
                // Reads the columns, foreign keys and indices the open database actually has for
                // battery_log.
                final TableInfo _existingBatteryLog = TableInfo.read(db, "battery_log");
                if (!_infoBatteryLog.equals(_existingBatteryLog)) {
                    return new RoomOpenHelper.ValidationResult(false, "battery_log(strange.watch.longevity.ion.database.model.BatteryState).\n"
                            + " Expected:\n" + _infoBatteryLog + "\n"
                            + " Found:\n" + _existingBatteryLog);
                }
                // connected_device is keyed by node_id alone; battery_technology and
                // battery_capacity are its nullable columns.
                final HashMap<String, TableInfo.Column> _columnsConnectedDevice = new HashMap<String, TableInfo.Column>(6);
                _columnsConnectedDevice.put("node_id", new TableInfo.Column("node_id", "TEXT", true, 1, null, 1));
                _columnsConnectedDevice.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, 1));
                _columnsConnectedDevice.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", true, 0, null, 1));
                _columnsConnectedDevice.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, 1));
                _columnsConnectedDevice.put("battery_technology", new TableInfo.Column("battery_technology", "TEXT", false, 0, null, 1));
                _columnsConnectedDevice.put("battery_capacity", new TableInfo.Column("battery_capacity", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConnectedDevice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConnectedDevice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConnectedDevice = new TableInfo("connected_device", _columnsConnectedDevice, _foreignKeysConnectedDevice, _indicesConnectedDevice);
                final TableInfo _existingConnectedDevice = TableInfo.read(db, "connected_device");
                if (!_infoConnectedDevice.equals(_existingConnectedDevice)) {
                    return new RoomOpenHelper.ValidationResult(false, "connected_device(strange.watch.longevity.ion.database.model.ConnectedDeviceInfo).\n"
                            + " Expected:\n" + _infoConnectedDevice + "\n"
                            + " Found:\n" + _existingConnectedDevice);
                }
                // remote_device has eleven columns keyed by id; parent_id, battery_technology and
                // battery_capacity_mah are nullable, all others required.
                final HashMap<String, TableInfo.Column> _columnsRemoteDevice = new HashMap<String, TableInfo.Column>(11);
                _columnsRemoteDevice.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsRemoteDevice.put("parent_id", new TableInfo.Column("parent_id", "TEXT", false, 0, null, 1));
                _columnsRemoteDevice.put("app_version", new TableInfo.Column("app_version", "INTEGER", true, 0, null, 1));
                _columnsRemoteDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("battery_technology", new TableInfo.Column("battery_technology", "TEXT", false, 0, null, 1));
                _columnsRemoteDevice.put("battery_capacity_mah", new TableInfo.Column("battery_capacity_mah", "INTEGER", false, 0, null, 1));
                _columnsRemoteDevice.put("date_updated", new TableInfo.Column("date_updated", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("date_created", new TableInfo.Column("date_created", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRemoteDevice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRemoteDevice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRemoteDevice = new TableInfo("remote_device", _columnsRemoteDevice, _foreignKeysRemoteDevice, _indicesRemoteDevice);
                final TableInfo _existingRemoteDevice = TableInfo.read(db, "remote_device");
                if (!_infoRemoteDevice.equals(_existingRemoteDevice)) {
                    return new RoomOpenHelper.ValidationResult(false, "remote_device(strange.watch.longevity.ion.database.model.cloud.CloudDeviceInfo).\n"
                            + " Expected:\n" + _infoRemoteDevice + "\n"
                            + " Found:\n" + _existingRemoteDevice);
                }
                // All eight summary columns are NOT NULL, with id as the sole key.
                final HashMap<String, TableInfo.Column> _columnsSummary = new HashMap<String, TableInfo.Column>(8);
                _columnsSummary.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsSummary.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, 1));
                _columnsSummary.put("summary_version", new TableInfo.Column("summary_version", "INTEGER", true, 0, null, 1));
                _columnsSummary.put("time_created_millis", new TableInfo.Column("time_created_millis", "INTEGER", true, 0, null, 1));
                _columnsSummary.put("date_created", new TableInfo.Column("date_created", "TEXT", true, 0, null, 1));
                _columnsSummary.put("date_updated", new TableInfo.Column("date_updated", "TEXT", true, 0, null, 1));
                _columnsSummary.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, 1));
                _columnsSummary.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSummary = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSummary = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSummary = new TableInfo("summary", _columnsSummary, _foreignKeysSummary, _indicesSummary);
                final TableInfo _existingSummary = TableInfo.read(db, "summary");
                if (!_infoSummary.equals(_existingSummary)) {
                    return new RoomOpenHelper.ValidationResult(false, "summary(strange.watch.longevity.ion.database.model.SummaryRecord).\n"
                            + " Expected:\n" + _infoSummary + "\n"
                            + " Found:\n" + _existingSummary);
                }
                // Reached only when all four tables match their expectations.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7adf17ed048ed3cb49e6f3540d7d1fd1", "77abcc59ecdabe4146b35412c928ab84");
        // The helper uses the builder's context and database name; the callback routes SQLite open
        // events into RoomOpenHelper and from there into the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory carried in config picks the SQLite helper implementation that is returned.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Empties all four tables; false tells performClear that no foreign keys need handling,
        // consistent with the empty foreign-key sets expected during validation.
        super.performClear(false, "battery_log", "connected_device", "remote_device", "summary");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no view dependencies, so changes are reported only for the four
        // named tables.
        HashMap<String, String> set = new HashMap<String, String>(0);
        HashMap<String, Set<String>> dependencies = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, set, dependencies, "battery_log",
                "connected_device", "remote_device", "summary");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations are declared, so the spec map is not consulted and an empty list
        // is returned.
        return new ArrayList<Migration>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // An empty set means the builder need not supply any AutoMigrationSpec instance.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation needs, so Room can
        // check that the builder provided them.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BatteryLogDao.class, BatteryLogDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ConnectedDeviceDao.class, ConnectedDeviceDaoImpl.getRequiredConverters());
        // CloudDeviceDao is keyed to RemoteDeviceDaoImpl, the same class getCloudDeviceDao builds.
        _typeConvertersMap.put(CloudDeviceDao.class, RemoteDeviceDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(SummaryDao.class, SummaryDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Double-checked locking: the unlocked read serves later calls without blocking, and the
     * second null check inside the lock stops two racing first callers from each building a DAO.
     */
    @Override
    public BatteryLogDao getBatteryLogDao() {
        if (batteryLogDao_access != null) {
            return batteryLogDao_access;
        } else {
            synchronized(this) {
                if(batteryLogDao_access == null) {
                    batteryLogDao_access = new BatteryLogDaoImpl(this);
                }
                return batteryLogDao_access;
            }
        }
    }

    /**
     * Same scheme; the RemoteDeviceDaoImpl is cached in connectedDeviceDao_access.
     */
    @Override
    public CloudDeviceDao getCloudDeviceDao() {
        if (connectedDeviceDao_access != null) {
            return connectedDeviceDao_access;
        } else {
            synchronized(this) {
                if(connectedDeviceDao_access == null) {
                    connectedDeviceDao_access = new RemoteDeviceDaoImpl(this);
                }
                return connectedDeviceDao_access;
            }
        }
    }

    /**
     * Same scheme; the ConnectedDeviceDaoImpl is cached in cloudDeviceDao_access.
     */
    @Override
    public ConnectedDeviceDao getConnectedDeviceDao() {
        if (cloudDeviceDao_access != null) {
            return cloudDeviceDao_access;
        } else {
            synchronized(this) {
                if(cloudDeviceDao_access == null) {
                    cloudDeviceDao_access = new ConnectedDeviceDaoImpl(this);
                }
                return cloudDeviceDao_access;
            }
        }
    }

    /**
     * Same scheme for SummaryDao; since all four getters lock on this, a first-time build in one
     * briefly blocks first calls to the others.
     */
    @Override
    public SummaryDao getSummaryDao() {
        if (summaryDao_access != null) {
            return summaryDao_access;
        } else {
            synchronized(this) {
                if(summaryDao_access == null) {
                    summaryDao_access = new SummaryDaoImpl(this);
                }
                return summaryDao_access;
            }
        }
    }
}
