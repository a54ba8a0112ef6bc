/*
 * Stores and reads battery readings in the battery_log table through Room, and returns every
 * operation as an RxJava Completable or Single, so no database work happens until a subscriber
 * arrives. Writes go through one insertion adapter that maps a BatteryState onto ten positional
 * parameters. Deletes reuse precompiled shared statements, each acquired, bound, run inside a
 * transaction and then released. Reads bind their arguments to a pooled RoomSQLiteQuery when the
 * method is called; on each subscription they run that query, resolve column indexes by name and
 * rebuild BatteryState objects in column order. Every read filters on node_id = ?, so a null node
 * id matches no rows.
 */
package app.battery;

import io.reactivex.Completable;
import io.reactivex.Single;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import battery.BatteryState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO implementation for battery log entries.
 */
public final class BatteryLogDaoImpl implements BatteryLogDao {
    /**
     * Shared by the adapter, every statement and every query below; it supplies the transactions
     * and runs the SQL.
     */
    private final RoomDatabase database;

    /**
     * Serves both insert and insertAll, so its bind method is the single place that decides which
     * BatteryState getter feeds which column.
     */
    private final EntityInsertionAdapter<BatteryState> insertionAdapter;

    /**
     * Each shared statement holds one reusable compiled delete; callers must acquire it, bind
     * every placeholder, and release it when finished, or later calls cannot reuse it.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    private final SharedSQLiteStatement deleteByNodeStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteBeforeStatement;

    /**
     * Only builds the adapter and statement objects around the given database; the SQL text for
     * each comes from its createQuery override.
     */
    public BatteryLogDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BatteryState>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE means a row that collides on a unique or primary key is removed and
                // this one inserted, so writing a reading whose key is already stored overwrites
                // it instead of failing. The column list fixes the 1-based parameter positions
                // that bind must follow.
                return "INSERT OR REPLACE INTO `battery_log` (`id`,`node_id`,`time_ms`,`level`,`temperature_celsius`,`voltage`,`health`,`is_plugged`,`is_charging`,`applications`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final BatteryState entity) {
                // Nullable String fields are routed to bindNull explicitly because Android's
                // bindString does not accept a null value.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getDeviceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDeviceId());
                }
                // Primitive fields are bound directly: getDeviceId feeds node_id at position 2 and
                // getTimestamp feeds time_ms at position 3.
                statement.bindLong(3, entity.getTimestamp());
                statement.bindLong(4, entity.getLevel());
                // Temperature is bound as a double here, but every read path narrows it back with
                // getFloat.
                statement.bindDouble(5, entity.getTemperature());
                statement.bindLong(6, entity.getVoltage());
                statement.bindLong(7, entity.getHealth());
                // SQLite has no boolean type, so each flag is stored as 1 or 0; the readers below
                // turn any nonzero value back into true.
                final int _tmp = entity.isPlugged() ? 1 : 0;
                statement.bindLong(8, _tmp);
                final int _tmp_1 = entity.isCharging() ? 1 : 0;
                statement.bindLong(9, _tmp_1);
                // applications is the last of the three nullable text columns and takes position
                // 10, the final placeholder.
                if (entity.getApplications() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getApplications());
                }
            }
        };
        // Removes the rows whose id equals the bound value; binding null removes nothing, because
        // id = NULL is never true in SQL.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM battery_log WHERE id = ?";
                return _query;
            }
        };
        // Removes every reading for one node; as with ids, a null node id matches no row.
        this.deleteByNodeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM battery_log WHERE node_id = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM battery_log";
                return _query;
            }
        };
        // Parameter 1 is the node id and parameter 2 the cutoff; the strict less-than keeps any
        // row stamped exactly at the cutoff.
        this.deleteBeforeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM battery_log WHERE node_id = ? AND time_ms < ?";
                return _query;
            }
        };
    }

    /**
     * Empty because no column needs a type converter: each one maps straight to a String, long,
     * int, double or 0/1 integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deferred: nothing touches the database until the Completable is subscribed, and each new
     * subscription inserts again. If the insert throws, setTransactionSuccessful is skipped,
     * endTransaction rolls the write back, and the exception reaches the subscriber as onError.
     */
    @Override
    public Completable insert(final BatteryState log) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The transaction must begin before the adapter writes so the finally block always
                // pairs it with endTransaction.
                database.beginTransaction();
                try {
                    insertionAdapter.insert(log);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * The whole list goes in under one transaction, so a failure on any element rolls back the
     * entire batch, and an empty list commits nothing. With OR REPLACE, two entries that share a
     * key leave only the one that comes later in the list.
     */
    @Override
    public Completable insertAll(final List<BatteryState> logs) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(logs);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * The id is bound before the transaction opens. The outer finally returns the statement for
     * reuse even when the delete throws. The affected-row count from executeUpdateDelete is
     * discarded, so deleting an id that is not stored still completes normally.
     */
    @Override
    public Completable delete(final String id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
                if (id == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, id);
                }
                // The transaction sits inside the statement's try block, so the statement is
                // released only after the transaction has ended, whether it committed or rolled
                // back.
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByIdStatement.release(_stmt);
                }
            }
        });
    }

    /**
     * Uses the same acquire, bind, execute and release order as delete, but on the node statement,
     * so one call clears all of a node's history in a single transaction.
     */
    @Override
    public Completable deleteByNodeId(final String nodeId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteByNodeStatement.acquire();
                if (nodeId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, nodeId);
                }
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByNodeStatement.release(_stmt);
                }
            }
        });
    }

    /**
     * Prunes old readings for one node. Example: with rows at 3000, 4999 and 5000 and timeMs 5000,
     * the rows at 3000 and 4999 are deleted and the row at 5000 stays. Readings from other nodes
     * are never touched.
     */
    @Override
    public Completable deleteBefore(final String nodeId, final long timeMs) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteBeforeStatement.acquire();
                if (nodeId == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, nodeId);
                }
                // The cutoff goes to the second placeholder to match the SQL text; swapping the
                // positions would compare node_id with a number and delete nothing.
                _stmt.bindLong(2, timeMs);
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteBeforeStatement.release(_stmt);
                }
            }
        });
    }

    /**
     * Returns up to limit readings for a node, newest first. Example: with rows at 100, 200 and
     * 300 and limit 2, the list is 300 then 200. A limit of zero gives an empty list, and SQLite
     * treats a negative limit as no limit.
     */
    @Override
    public Single<List<BatteryState>> getRecentLogs(final String nodeId, final int limit) {
        final String _sql = "SELECT * FROM battery_log WHERE node_id = ? ORDER BY time_ms DESC LIMIT ?";
        // Takes a pooled query sized for two arguments; the count must equal the number of
        // placeholders in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (nodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nodeId);
        }
        // Bindings happen now, at call time, so every subscription to the returned Single reruns
        // the same node and limit.
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        // createSingle wraps the callable, so any exception thrown while querying or mapping
        // reaches the subscriber as onError.
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() throws Exception {
                // Runs when the Single is subscribed; the finally block closes the cursor even if
                // mapping a row throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved by name once, before the loop, because SELECT * does
                    // not promise column positions; a missing column throws
                    // IllegalArgumentException and fails the Single.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    // Sized from the row count up front; no matching rows gives an empty list
                    // rather than an error.
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpId;
                        // Only the three text columns are null-checked, since they map to nullable
                        // Strings; the numeric columns are read straight into primitives.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        // Any nonzero stored value counts as true, mirroring the 1 or 0 written by
                        // bind.
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        // Arguments are positional in table column order; level, voltage and
                        // health are all ints, so reordering them would still compile but swap the
                        // values.
                        final BatteryState _item = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query to Room only when this callable is garbage collected, which
            // keeps the bound query usable for every subscription until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits the newest reading for a node. When the node has none, the callable throws
     * EmptyResultSetException carrying the SQL text, so the Single fails instead of emitting null
     * and callers must handle that error.
     */
    @Override
    public Single<BatteryState> getLatestLog(final String nodeId) {
        // DESC with LIMIT 1 picks the row with the largest time_ms; if two rows share that time,
        // the SQL does not fix which one comes back.
        final String _sql = "SELECT * FROM battery_log WHERE node_id = ? ORDER BY time_ms DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (nodeId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, nodeId);
        }
        return RxRoom.createSingle(new Callable<BatteryState>() {
            @Override
            public BatteryState call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    final BatteryState _result;
                    // moveToFirst is enough because LIMIT 1 leaves at most one row; false means
                    // the node has no readings.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        _result = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                    } else {
                        _result = null;
                    }
                    // A null result is never emitted; it is turned into an error, because an
                    // RxJava Single cannot carry null.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Mirror of getLatestLog with ascending order, so it emits the earliest reading and fails with
     * EmptyResultSetException when the node has none.
     */
    @Override
    public Single<BatteryState> getOldestLog(final String nodeId) {
        final String _sql = "SELECT * FROM battery_log WHERE node_id = ? ORDER BY time_ms ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (nodeId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, nodeId);
        }
        return RxRoom.createSingle(new Callable<BatteryState>() {
            @Override
            public BatteryState call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    final BatteryState _result;
                    // The single row here is the smallest time_ms for the node; the mapping is
                    // identical to getLatestLog's.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        _result = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // The message includes the SQL from the pooled query, which shows the
                        // query text but not the node id that was bound.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns readings strictly later than timeMs, newest first. Example: with rows at 1000, 2000
     * and 3000 and timeMs 2000, the list is only 3000; the row at exactly 2000 is excluded.
     */
    @Override
    public Single<List<BatteryState>> getLogsAfter(final String nodeId, final long timeMs) {
        final String _sql = "SELECT * FROM battery_log WHERE node_id = ? AND time_ms > ? ORDER BY time_ms DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (nodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nodeId);
        }
        _argIndex = 2;
        // The cutoff binds to position 2 because node_id comes first in this query's WHERE clause.
        _statement.bindLong(_argIndex, timeMs);
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    // Presized the same way as getRecentLogs, but with no LIMIT, so every later
                    // row for the node is loaded into memory at once.
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        final BatteryState _item = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Both bounds are exclusive and results run oldest first. Example: with rows at 1000, 1500 and
     * 2000, startMs 1000 and endMs 2000 return only 1500. If endMs minus startMs is 1 or less, no
     * integer time fits and the list is empty.
     */
    @Override
    public Single<List<BatteryState>> getLogsBetween(final String nodeId, final long startMs,
            final long endMs) {
        final String _sql = "SELECT * FROM battery_log WHERE node_id = ? AND time_ms > ? AND time_ms < ? ORDER BY time_ms ASC";
        // Three arguments: node id, then the lower bound, then the upper bound, in that
        // placeholder order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (nodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nodeId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, startMs);
        _argIndex = 3;
        _statement.bindLong(_argIndex, endMs);
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    // Rows arrive in ascending time order, so the list's first element is the
                    // earliest reading inside the window.
                    while (_cursor.moveToNext()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        final BatteryState _item = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns readings strictly earlier than timeMs, oldest first. Unlike the queries above, the
     * time is placeholder 1 and the node id placeholder 2, and the binding below follows that
     * order.
     */
    @Override
    public Single<List<BatteryState>> getLogsBefore(final String nodeId, final long timeMs) {
        final String _sql = "SELECT * FROM battery_log WHERE time_ms < ? AND node_id = ? ORDER BY time_ms ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding the time first matches the WHERE clause order; binding the node id here instead
        // would make every row fail to match.
        _statement.bindLong(_argIndex, timeMs);
        _argIndex = 2;
        if (nodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nodeId);
        }
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    // A row stamped exactly at timeMs is not included, which matches the rows that
                    // deleteBefore would remove for the same node and cutoff.
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        final BatteryState _item = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Same filter as getLogsAfter, strictly later than timeMs, but ascending and with the time
     * bound first. Example: with rows at 1000, 2000 and 3000 and timeMs 1000, the list is 2000
     * then 3000.
     */
    @Override
    public Single<List<BatteryState>> getLogsSince(final String nodeId, final long timeMs) {
        final String _sql = "SELECT * FROM battery_log WHERE time_ms > ? AND node_id = ? ORDER BY time_ms ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Position 1 takes the time and position 2 the node id, following the order in the SQL
        // text.
        _statement.bindLong(_argIndex, timeMs);
        _argIndex = 2;
        if (nodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, nodeId);
        }
        return RxRoom.createSingle(new Callable<List<BatteryState>>() {
            @Override
            public List<BatteryState> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ms");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfTemperatureCelsius = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature_celsius");
                    final int _cursorIndexOfVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "voltage");
                    final int _cursorIndexOfHealth = CursorUtil.getColumnIndexOrThrow(_cursor, "health");
                    final int _cursorIndexOfIsPlugged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_plugged");
                    final int _cursorIndexOfIsCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "is_charging");
                    final int _cursorIndexOfApplications = CursorUtil.getColumnIndexOrThrow(_cursor, "applications");
                    final List<BatteryState> _result = new ArrayList<BatteryState>(_cursor.getCount());
                    // Each row is mapped exactly as in the other list queries; only the WHERE
                    // clause and the ordering differ.
                    while (_cursor.moveToNext()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpNodeId;
                        if (_cursor.isNull(_cursorIndexOfNodeId)) {
                            _tmpNodeId = null;
                        } else {
                            _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
                        }
                        final long _tmpTimeMs;
                        _tmpTimeMs = _cursor.getLong(_cursorIndexOfTimeMs);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        final float _tmpTemperatureCelsius;
                        _tmpTemperatureCelsius = _cursor.getFloat(_cursorIndexOfTemperatureCelsius);
                        final int _tmpVoltage;
                        _tmpVoltage = _cursor.getInt(_cursorIndexOfVoltage);
                        final int _tmpHealth;
                        _tmpHealth = _cursor.getInt(_cursorIndexOfHealth);
                        final boolean _tmpIsPlugged;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsPlugged);
                        _tmpIsPlugged = _tmp != 0;
                        final boolean _tmpIsCharging;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCharging);
                        _tmpIsCharging = _tmp_1 != 0;
                        final String _tmpApplications;
                        if (_cursor.isNull(_cursorIndexOfApplications)) {
                            _tmpApplications = null;
                        } else {
                            _tmpApplications = _cursor.getString(_cursorIndexOfApplications);
                        }
                        final BatteryState _item = new BatteryState(_tmpId,_tmpNodeId,_tmpTimeMs,_tmpLevel,_tmpTemperatureCelsius,_tmpVoltage,_tmpHealth,_tmpIsPlugged,_tmpIsCharging,_tmpApplications);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor in finally frees it even when a column lookup or a row
                    // conversion throws partway through.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // As in every read, the pooled query is released only on collection, not after
                // each run, because later subscriptions reuse it.
                _statement.release();
            }
        });
    }
}
