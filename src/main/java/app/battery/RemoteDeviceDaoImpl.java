/*
 * Implements CloudDeviceDao for remote_device over a RoomDatabase. An insert-or-replace adapter
 * binds a RemoteDevice's eleven columns, two shared DELETE statements run through one private
 * helper, and getAll maps cursor rows back to RemoteDevice. Dates go to text and back through
 * IsoDateFormat, so the write side and the read side must change together; the device type works
 * the same way with DeviceType. Writes are Completables that run in their own transaction when
 * subscribed. The read is a Room Single.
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

import dateformat.IsoDateFormat;
import app.device.RemoteDevice;
import device.DeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO implementation for the devices known through the cloud. The device type is stored by its
 * enum name.
 */
public final class RemoteDeviceDaoImpl implements CloudDeviceDao {
    private final RoomDatabase database;

    /**
     * Binds positions 1 to 11 in the order the INSERT's column list names them.
     */
    private final EntityInsertionAdapter<RemoteDevice> insertionAdapter;

    /**
     * Binds one id and deletes that row; execute acquires and releases it.
     */
    private final SharedSQLiteStatement deleteStatement;

    /**
     * Has no placeholder, so execute binds nothing into it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public RemoteDeviceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RemoteDevice>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites the whole row on a key clash, so nullable fields that are
                // absent on the new device become NULL.
                return "INSERT OR REPLACE INTO `remote_device` (`id`,`parent_id`,`app_version`,`name`,`device_type`,`manufacturer`,`model`,`battery_technology`,`battery_capacity_mah`,`date_updated`,`date_created`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final RemoteDevice entity) {
                // id, name, manufacturer and model are bound with bindString without a null check,
                // and bindString rejects null, so those getters must return non-null.
                statement.bindString(1, entity.getId());
                if (entity.getParentId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getParentId());
                }
                statement.bindLong(3, entity.getAppVersion());
                statement.bindString(4, entity.getName());
                // The type is stored by name(), and getAll reads it back with valueOf, so renaming
                // a DeviceType constant leaves older rows unreadable.
                statement.bindString(5, entity.getType().name());
                statement.bindString(6, entity.getManufacturer());
                statement.bindString(7, entity.getModel());
                if (entity.getBatteryTech() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getBatteryTech());
                }
                if (entity.getBatteryCapacity() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getBatteryCapacity());
                }
                // Both dates are written as text by IsoDateFormat; getAll parses them back through
                // toDate with the same formatter.
                statement.bindString(10, IsoDateFormat.INSTANCE.format(entity.getDateUpdated()));
                statement.bindString(11, IsoDateFormat.INSTANCE.format(entity.getDateCreated()));
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM remote_device WHERE id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM remote_device";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Completable insert(final RemoteDevice device) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(device);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable delete(final String id) {
        return execute(deleteStatement, id);
    }

    @Override
    public Completable deleteAll() {
        // Passes null because DELETE FROM remote_device has no placeholder to bind.
        return execute(deleteAllStatement, null);
    }

    /**
     * Serves both deletes. It acquires the given shared statement, binds id to position 1 only
     * when id is non-null, runs the statement in its own transaction, and always releases the
     * statement in the outer finally.
     */
    private Completable execute(final SharedSQLiteStatement statement, final String id) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = statement.acquire();
                if (id != null) {
                    _stmt.bindString(1, id);
                }
                try {
                    database.beginTransaction();
                    try {
                        // The number of deleted rows is ignored, so an id with no matching row
                        // still completes normally.
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return null;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    statement.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<RemoteDevice>> getAll() {
        // The query is built once per getAll call and reused by each subscription; finalize
        // returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM remote_device", 0);
        return RxRoom.createSingle(new Callable<List<RemoteDevice>>() {
            @Override
            public List<RemoteDevice> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are found by column name before the loop and throw if a column is
                    // missing, so a schema rename fails the whole read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
                    final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
                    final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
                    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                    final int _cursorIndexOfBatteryTech = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_technology");
                    final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity_mah");
                    final int _cursorIndexOfDateUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_updated");
                    final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
                    final List<RemoteDevice> _result = new ArrayList<RemoteDevice>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // These three nullable columns are checked with isNull first because
                        // getInt on NULL returns 0, which would look like a real capacity.
                        final String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
                        final String _tmpBatteryTech = _cursor.isNull(_cursorIndexOfBatteryTech) ? null : _cursor.getString(_cursorIndexOfBatteryTech);
                        final Integer _tmpBatteryCapacity = _cursor.isNull(_cursorIndexOfBatteryCapacity) ? null : _cursor.getInt(_cursorIndexOfBatteryCapacity);
                        // Rows written before the device_type column have an empty name there.
                        final String _tmpType = _cursor.getString(_cursorIndexOfDeviceType);
                        // A non-empty value must match a DeviceType constant name exactly, case
                        // included, or valueOf throws IllegalArgumentException and the Single
                        // fails for every row.
                        final DeviceType _tmpDeviceType = _tmpType.isEmpty() ? DeviceType.Unknown : DeviceType.valueOf(_tmpType);
                        // The remaining columns are read without null checks, and the two date
                        // columns go through toDate instead of straight to IsoDateFormat.
                        _result.add(new RemoteDevice(_cursor.getString(_cursorIndexOfId), _tmpParentId, _cursor.getLong(_cursorIndexOfAppVersion),
                                _cursor.getString(_cursorIndexOfName), _tmpDeviceType, _cursor.getString(_cursorIndexOfManufacturer),
                                _cursor.getString(_cursorIndexOfModel), _tmpBatteryTech, _tmpBatteryCapacity,
                                toDate(_cursor.getString(_cursorIndexOfDateUpdated)), toDate(_cursor.getString(_cursorIndexOfDateCreated))));
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when mapping a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /** Rows migrated before date_created existed hold an empty date there. */
    private static Date toDate(String text) {
        // An empty value becomes new Date(0) and never reaches parse; any other text must be in
        // the form IsoDateFormat writes in bind.
        return text.isEmpty() ? new Date(0) : IsoDateFormat.INSTANCE.parse(text);
    }
}
