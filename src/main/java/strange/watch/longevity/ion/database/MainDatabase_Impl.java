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

import dbutil.DbUtil;
import dbutil.TableSchema;

import database.listener.DatabaseListener;
import migration.Migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import persistence.DatabaseConfig;
import persistence.OpenHelperCallback;

import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;

public final class MainDatabase_Impl extends MainDatabase {
    /**
     * The fields are volatile so the unlocked null check in each getter sees a fully built
     * instance published under the lock.
     */
    private volatile BatteryLogDao batteryLogDao_access;
    /**
     * This CloudDeviceDao field holds a RemoteDeviceDaoImpl and is filled by getBatteryLogDao; the
     * field names do not follow the types they hold.
     */
    private volatile CloudDeviceDao connectedDeviceDao_access;
    private volatile ConnectedDeviceDao cloudDeviceDao_access;
    private volatile SummaryDao summaryDao_access;

    @Override
    protected SqlOpenHelper createOpenHelper(DatabaseConfig config) {
        // The first string passed after the delegate is the same literal written into
        // room_master_table by createAllTables, so the two must change together.
        OpenHelperCallback _openCallback = new OpenHelperCallback(config, new OpenHelperCallback.Delegate(502) {
            @Override
            public void createAllTables(SqlDatabase db) {
                // Column types and NOT NULL flags here must stay in step with onValidateSchema, or
                // an opened database fails validation.
                db.execSql("CREATE TABLE IF NOT EXISTS `battery_log` (`id` TEXT NOT NULL, `node_id` TEXT NOT NULL, `time_ms` INTEGER NOT NULL, `level` INTEGER NOT NULL, `temperature_celsius` REAL NOT NULL, `voltage` INTEGER NOT NULL, `health` INTEGER NOT NULL, `is_plugged` INTEGER NOT NULL, `is_charging` INTEGER NOT NULL, `applications` TEXT, PRIMARY KEY(`id`))");
                db.execSql("CREATE TABLE IF NOT EXISTS `connected_device` (`node_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `model` TEXT NOT NULL, `battery_technology` TEXT, `battery_capacity` INTEGER, PRIMARY KEY(`node_id`))");
                db.execSql("CREATE TABLE IF NOT EXISTS `remote_device` (`id` TEXT NOT NULL, `parent_id` TEXT, `app_version` INTEGER NOT NULL, `name` TEXT NOT NULL, `device_type` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `model` TEXT NOT NULL, `battery_technology` TEXT, `battery_capacity_mah` INTEGER, `date_updated` TEXT NOT NULL, `date_created` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSql("CREATE TABLE IF NOT EXISTS `summary` (`id` TEXT NOT NULL, `device_id` TEXT NOT NULL, `summary_version` INTEGER NOT NULL, `time_created_millis` INTEGER NOT NULL, `date_created` TEXT NOT NULL, `date_updated` TEXT NOT NULL, `summary` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // With a fixed id, INSERT OR REPLACE keeps a single row in room_master_table
                // instead of adding one per create.
                db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7adf17ed048ed3cb49e6f3540d7d1fd1')");
            }

            @Override
            public void dropAllTables(SqlDatabase db) {
                db.execSql("DROP TABLE IF EXISTS `battery_log`");
                db.execSql("DROP TABLE IF EXISTS `connected_device`");
                db.execSql("DROP TABLE IF EXISTS `remote_device`");
                db.execSql("DROP TABLE IF EXISTS `summary`");
                // Listeners run only after all four tables are dropped; a null listener list is
                // skipped.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SqlDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SqlDatabase db) {
                // The database field and the tracker are set before the listeners run, so
                // listeners see an opened database.
                mDatabase = db;
                initInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SqlDatabase db) {
            }

            @Override
            public void onPostMigrate(SqlDatabase db) {
                // Runs once migrations have finished and nothing runs before them, as onPreMigrate
                // is empty.
                DbUtil.afterMigration(db);
            }

            @Override
            public OpenHelperCallback.ValidationResult onValidateSchema(SqlDatabase db) {
                // The map size equals the column count, ten here.
                final HashMap<String, TableSchema.Column> _columnsBatteryLog = new HashMap<String, TableSchema.Column>(10);
                // Only the primary key column has a nonzero fourth argument, matching PRIMARY
                // KEY(`id`) in the CREATE statement.
                _columnsBatteryLog.put("id", new TableSchema.Column("id", "TEXT", true, 1, null, 1));
                _columnsBatteryLog.put("node_id", new TableSchema.Column("node_id", "TEXT", true, 0, null, 1));
                _columnsBatteryLog.put("time_ms", new TableSchema.Column("time_ms", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("level", new TableSchema.Column("level", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("temperature_celsius", new TableSchema.Column("temperature_celsius", "REAL", true, 0, null, 1));
                _columnsBatteryLog.put("voltage", new TableSchema.Column("voltage", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("health", new TableSchema.Column("health", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("is_plugged", new TableSchema.Column("is_plugged", "INTEGER", true, 0, null, 1));
                _columnsBatteryLog.put("is_charging", new TableSchema.Column("is_charging", "INTEGER", true, 0, null, 1));
                // applications is the only nullable column in battery_log, matching the missing
                // NOT NULL in its CREATE statement.
                _columnsBatteryLog.put("applications", new TableSchema.Column("applications", "TEXT", false, 0, null, 1));
                // The foreign key and index sets are empty because the CREATE statement declares
                // neither.
                final HashSet<TableSchema.ForeignKey> _foreignKeysBatteryLog = new HashSet<TableSchema.ForeignKey>(0);
                final HashSet<TableSchema.Index> _indicesBatteryLog = new HashSet<TableSchema.Index>(0);
                final TableSchema _infoBatteryLog = new TableSchema("battery_log", _columnsBatteryLog, _foreignKeysBatteryLog, _indicesBatteryLog);
                final TableSchema _existingBatteryLog = TableSchema.read(db, "battery_log");
                // Validation stops at the first table that differs, so later tables are not
                // checked in that call.
                if (!_infoBatteryLog.equals(_existingBatteryLog)) {
                    // The message names the table and its model class and prints both the expected
                    // and the found layout.
                    return new OpenHelperCallback.ValidationResult(false, "battery_log(strange.watch.longevity.ion.database.model.BatteryState).\n"
                            + " Expected:\n" + _infoBatteryLog + "\n"
                            + " Found:\n" + _existingBatteryLog);
                }
                final HashMap<String, TableSchema.Column> _columnsConnectedDevice = new HashMap<String, TableSchema.Column>(6);
                _columnsConnectedDevice.put("node_id", new TableSchema.Column("node_id", "TEXT", true, 1, null, 1));
                _columnsConnectedDevice.put("display_name", new TableSchema.Column("display_name", "TEXT", true, 0, null, 1));
                _columnsConnectedDevice.put("manufacturer", new TableSchema.Column("manufacturer", "TEXT", true, 0, null, 1));
                _columnsConnectedDevice.put("model", new TableSchema.Column("model", "TEXT", true, 0, null, 1));
                // Both battery columns are nullable here, as in the CREATE statement.
                _columnsConnectedDevice.put("battery_technology", new TableSchema.Column("battery_technology", "TEXT", false, 0, null, 1));
                _columnsConnectedDevice.put("battery_capacity", new TableSchema.Column("battery_capacity", "INTEGER", false, 0, null, 1));
                final HashSet<TableSchema.ForeignKey> _foreignKeysConnectedDevice = new HashSet<TableSchema.ForeignKey>(0);
                final HashSet<TableSchema.Index> _indicesConnectedDevice = new HashSet<TableSchema.Index>(0);
                final TableSchema _infoConnectedDevice = new TableSchema("connected_device", _columnsConnectedDevice, _foreignKeysConnectedDevice, _indicesConnectedDevice);
                final TableSchema _existingConnectedDevice = TableSchema.read(db, "connected_device");
                if (!_infoConnectedDevice.equals(_existingConnectedDevice)) {
                    return new OpenHelperCallback.ValidationResult(false, "connected_device(strange.watch.longevity.ion.database.model.ConnectedDeviceInfo).\n"
                            + " Expected:\n" + _infoConnectedDevice + "\n"
                            + " Found:\n" + _existingConnectedDevice);
                }
                final HashMap<String, TableSchema.Column> _columnsRemoteDevice = new HashMap<String, TableSchema.Column>(11);
                _columnsRemoteDevice.put("id", new TableSchema.Column("id", "TEXT", true, 1, null, 1));
                // parent_id and the two battery columns are the only nullable columns in
                // remote_device.
                _columnsRemoteDevice.put("parent_id", new TableSchema.Column("parent_id", "TEXT", false, 0, null, 1));
                _columnsRemoteDevice.put("app_version", new TableSchema.Column("app_version", "INTEGER", true, 0, null, 1));
                _columnsRemoteDevice.put("name", new TableSchema.Column("name", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("device_type", new TableSchema.Column("device_type", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("manufacturer", new TableSchema.Column("manufacturer", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("model", new TableSchema.Column("model", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("battery_technology", new TableSchema.Column("battery_technology", "TEXT", false, 0, null, 1));
                _columnsRemoteDevice.put("battery_capacity_mah", new TableSchema.Column("battery_capacity_mah", "INTEGER", false, 0, null, 1));
                _columnsRemoteDevice.put("date_updated", new TableSchema.Column("date_updated", "TEXT", true, 0, null, 1));
                _columnsRemoteDevice.put("date_created", new TableSchema.Column("date_created", "TEXT", true, 0, null, 1));
                final HashSet<TableSchema.ForeignKey> _foreignKeysRemoteDevice = new HashSet<TableSchema.ForeignKey>(0);
                final HashSet<TableSchema.Index> _indicesRemoteDevice = new HashSet<TableSchema.Index>(0);
                final TableSchema _infoRemoteDevice = new TableSchema("remote_device", _columnsRemoteDevice, _foreignKeysRemoteDevice, _indicesRemoteDevice);
                final TableSchema _existingRemoteDevice = TableSchema.read(db, "remote_device");
                if (!_infoRemoteDevice.equals(_existingRemoteDevice)) {
                    return new OpenHelperCallback.ValidationResult(false, "remote_device(strange.watch.longevity.ion.database.model.cloud.CloudDeviceInfo).\n"
                            + " Expected:\n" + _infoRemoteDevice + "\n"
                            + " Found:\n" + _existingRemoteDevice);
                }
                final HashMap<String, TableSchema.Column> _columnsSummary = new HashMap<String, TableSchema.Column>(8);
                _columnsSummary.put("id", new TableSchema.Column("id", "TEXT", true, 1, null, 1));
                _columnsSummary.put("device_id", new TableSchema.Column("device_id", "TEXT", true, 0, null, 1));
                _columnsSummary.put("summary_version", new TableSchema.Column("summary_version", "INTEGER", true, 0, null, 1));
                _columnsSummary.put("time_created_millis", new TableSchema.Column("time_created_millis", "INTEGER", true, 0, null, 1));
                _columnsSummary.put("date_created", new TableSchema.Column("date_created", "TEXT", true, 0, null, 1));
                _columnsSummary.put("date_updated", new TableSchema.Column("date_updated", "TEXT", true, 0, null, 1));
                _columnsSummary.put("summary", new TableSchema.Column("summary", "TEXT", true, 0, null, 1));
                _columnsSummary.put("notes", new TableSchema.Column("notes", "TEXT", true, 0, null, 1));
                final HashSet<TableSchema.ForeignKey> _foreignKeysSummary = new HashSet<TableSchema.ForeignKey>(0);
                final HashSet<TableSchema.Index> _indicesSummary = new HashSet<TableSchema.Index>(0);
                final TableSchema _infoSummary = new TableSchema("summary", _columnsSummary, _foreignKeysSummary, _indicesSummary);
                final TableSchema _existingSummary = TableSchema.read(db, "summary");
                if (!_infoSummary.equals(_existingSummary)) {
                    return new OpenHelperCallback.ValidationResult(false, "summary(strange.watch.longevity.ion.database.model.SummaryRecord).\n"
                            + " Expected:\n" + _infoSummary + "\n"
                            + " Found:\n" + _existingSummary);
                }
                // Reached only when all four tables match their expected layout.
                return new OpenHelperCallback.ValidationResult(true, null);
            }
        }, "7adf17ed048ed3cb49e6f3540d7d1fd1", "77abcc59ecdabe4146b35412c928ab84");
        // The helper gets the database name from config and this callback, so the create, open and
        // validate steps above run through it.
        final SqlOpenHelper.Configuration _sqliteConfig = SqlOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final SqlOpenHelper _helper = config.helperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> set = new HashMap<String, String>(0);
        HashMap<String, Set<String>> dependencies = new HashMap<String, Set<String>>(0);
        // The empty maps mean no shadow tables and no view dependencies; each table created above
        // must appear in this list, or changes to it are not tracked.
        return new InvalidationTracker(this, set, dependencies, "battery_log",
                "connected_device", "remote_device", "summary");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends DatabaseListener>, DatabaseListener> map) {
        // No automatic migrations are declared, so the spec map is not used.
        return new ArrayList<Migration>();
    }

    @Override
    public Set<Class<? extends DatabaseListener>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, matching the empty migration list.
        return new HashSet<Class<? extends DatabaseListener>>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keyed by DAO interface; each value comes from the implementation that the matching
        // getter returns.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BatteryLogDao.class, BatteryLogDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ConnectedDeviceDao.class, ConnectedDeviceDaoImpl.getRequiredConverters());
        // CloudDeviceDao is paired with RemoteDeviceDaoImpl, the same class getBatteryLogDao
        // creates.
        _typeConvertersMap.put(CloudDeviceDao.class, RemoteDeviceDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(SummaryDao.class, SummaryDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Returns the single BatteryLogDaoImpl for this database, creating it on first use.
     */
    @Override
    public BatteryLogDao getCloudDeviceDao() {
        if (batteryLogDao_access != null) {
            return batteryLogDao_access;
        } else {
            // Two threads can both see null above; only one of them creates the instance here,
            // because the check is repeated under the lock.
            synchronized(this) {
                if(batteryLogDao_access == null) {
                    batteryLogDao_access = new BatteryLogDaoImpl(this);
                }
                return batteryLogDao_access;
            }
        }
    }

    /**
     * Returns the single RemoteDeviceDaoImpl, typed as CloudDeviceDao, creating it on first use.
     */
    @Override
    public CloudDeviceDao getBatteryLogDao() {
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
     * Returns the single ConnectedDeviceDaoImpl, typed as ConnectedDeviceDao, creating it on first
     * use.
     */
    @Override
    public ConnectedDeviceDao getSummaryDao() {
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
     * Returns the single SummaryDaoImpl, creating it on first use.
     */
    @Override
    public SummaryDao getDeviceSummaryDao() {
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
