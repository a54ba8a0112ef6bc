/*
 * Implements ConnectedDeviceDao over a RoomDatabase with a prepared insert-or-replace adapter, a
 * shared DELETE statement, and a query that maps cursor rows back to ConnectedDevice. Writes are
 * Completables whose work runs only when subscribed, on the subscriber's thread. Each write begins
 * a transaction, marks it successful only after its statement runs, and ends it in finally, so a
 * thrown error rolls it back. getAll goes through RxRoom.createSingle. Column names in the SQL,
 * the bind positions and the cursor lookups must all agree.
 */
package app.battery;

import io.reactivex.Completable;
import io.reactivex.Single;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import devicestate.ConnectedDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO implementation for the paired wearables.
 */
public final class ConnectedDeviceDaoImpl implements ConnectedDeviceDao {
    private final RoomDatabase database;

    /**
     * Compiles the INSERT once and binds each ConnectedDevice into positions 1 to 6, in the order
     * the column list names them.
     */
    private final EntityInsertionAdapter<ConnectedDevice> insertionAdapter;

    /**
     * acquire hands out this compiled DELETE, or a fresh one if another caller holds it, so
     * concurrent deletes never share bound arguments.
     */
    private final SharedSQLiteStatement deleteStatement;

    public ConnectedDeviceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ConnectedDevice>(database) {
            @Override
            protected String createQuery() {
                // On a clash with a unique key, OR REPLACE drops the old row and writes the new
                // one whole, so battery fields left null overwrite stored values with NULL.
                return "INSERT OR REPLACE INTO `connected_device` (`node_id`,`display_name`,`manufacturer`,`model`,`battery_technology`,`battery_capacity`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final ConnectedDevice entity) {
                // Positions 1 to 4 are bound with bindString without a null check, and bindString
                // rejects null, so those four getters must return non-null.
                statement.bindString(1, entity.getId());
                statement.bindString(2, entity.getName());
                statement.bindString(3, entity.getManufacturer());
                statement.bindString(4, entity.getModel());
                if (entity.getBatteryTechnology() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getBatteryTechnology());
                }
                if (entity.getBatteryCapacity() == null) {
                    statement.bindNull(6);
                } else {
                    // The Integer capacity is widened to a long for binding and read back with
                    // getInt in getAll.
                    statement.bindLong(6, entity.getBatteryCapacity());
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM connected_device WHERE node_id = ?";
            }
        };
    }

    /**
     * Every column maps to a string or an integer, so no type converters are listed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insert(final ConnectedDevice device) {
        // fromCallable defers the work to subscription and turns any thrown exception into
        // onError; the Void result is always null.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(device);
                    // This is reached only when insert did not throw; without it, endTransaction
                    // rolls the insert back.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable delete(final String nodeId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The release in the outer finally hands the statement back even when the delete
                // or the transaction fails.
                final SupportSQLiteStatement _stmt = deleteStatement.acquire();
                _stmt.bindString(1, nodeId);
                try {
                    database.beginTransaction();
                    try {
                        // The affected-row count is ignored, so deleting a node that has no row
                        // completes normally.
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteStatement.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<ConnectedDevice>> getAll() {
        // The query is built once per getAll call and reused by every subscription, each of which
        // reruns call().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM connected_device", 0);
        return RxRoom.createSingle(new Callable<List<ConnectedDevice>>() {
            @Override
            public List<ConnectedDevice> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are found by column name once, before the loop, and throw if a
                    // column is missing, so a renamed column fails the whole read at once.
                    final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
                    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
                    final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
                    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                    final int _cursorIndexOfBatteryTechnology = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_technology");
                    final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
                    // getCount presizes the list; an empty table gives an empty list, and the
                    // Single still succeeds.
                    final List<ConnectedDevice> _result = new ArrayList<ConnectedDevice>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // isNull is checked first because getInt on NULL returns 0, which would be
                        // indistinguishable from a stored capacity of zero.
                        final String _tmpBatteryTechnology = _cursor.isNull(_cursorIndexOfBatteryTechnology) ? null : _cursor.getString(_cursorIndexOfBatteryTechnology);
                        final Integer _tmpBatteryCapacity = _cursor.isNull(_cursorIndexOfBatteryCapacity) ? null : _cursor.getInt(_cursorIndexOfBatteryCapacity);
                        _result.add(new ConnectedDevice(_cursor.getString(_cursorIndexOfNodeId), _cursor.getString(_cursorIndexOfDisplayName),
                                _cursor.getString(_cursorIndexOfManufacturer), _cursor.getString(_cursorIndexOfModel),
                                _tmpBatteryTechnology, _tmpBatteryCapacity));
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when building a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Hands the query back to RoomSQLiteQuery's pool only when this callable is
                // finalized, after nothing references it.
                _statement.release();
            }
        });
    }
}
