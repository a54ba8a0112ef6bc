/*
 * Implements SummaryDao synchronously over a RoomDatabase. insertAll and delete each run in their
 * own transaction, and both reads share one helper that maps rows to EnergySummary and releases
 * its query afterwards. Dates are stored as text through IsoDateFormat and parsed back by the same
 * formatter. Every method calls assertNotSuspendingTransaction before it touches the database.
 */
package app.battery;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.summary.EnergySummary;
import dateformat.IsoDateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO implementation for the AI summaries. Every call runs on the calling thread.
 */
public final class SummaryDaoImpl implements SummaryDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<EnergySummary> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    public SummaryDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EnergySummary>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE overwrites the whole row when a summary with a clashing key is
                // inserted again.
                return "INSERT OR REPLACE INTO `summary` (`id`,`device_id`,`summary_version`,`time_created_millis`,`date_created`,`date_updated`,`summary`,`notes`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final EnergySummary entity) {
                // Every column is bound with bindString or bindLong and no null check, and
                // bindString rejects null, so every getter, notes included, must return non-null.
                statement.bindString(1, entity.getSummaryId());
                statement.bindString(2, entity.getDeviceId());
                statement.bindLong(3, entity.getSummaryVersion());
                // The numeric creation time is stored beside the text dates, and getSummaries
                // sorts by this column.
                statement.bindLong(4, entity.getTimeCreatedMillis());
                statement.bindString(5, IsoDateFormat.INSTANCE.format(entity.getDateCreated()));
                statement.bindString(6, IsoDateFormat.INSTANCE.format(entity.getDateUpdated()));
                statement.bindString(7, entity.getSummary());
                statement.bindString(8, entity.getNotes());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM summary WHERE id = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(final List<EnergySummary> summaries) {
        database.assertNotSuspendingTransaction();
        // The whole list goes in one transaction, so if any row throws, none of the rows are kept;
        // an empty list commits nothing.
        database.beginTransaction();
        try {
            insertionAdapter.insert(summaries);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final String id) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the try and released in the outer finally once the
        // transaction ends, whether or not the delete succeeded.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        _stmt.bindString(1, id);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<EnergySummary> getSummaries(final String deviceId) {
        // The 1 is the number of ? placeholders and must match the bindString calls that follow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM summary WHERE device_id = ? ORDER BY time_created_millis DESC", 1);
        _statement.bindString(1, deviceId);
        return query(_statement);
    }

    @Override
    public EnergySummary getSummary(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM summary WHERE id = ?", 1);
        _statement.bindString(1, id);
        final List<EnergySummary> _result = query(_statement);
        // Returns the first mapped row, or null when nothing matches.
        return _result.isEmpty() ? null : _result.get(0);
    }

    /**
     * Takes ownership of the passed query: it is released in finally here, so callers must not use
     * it after this returns.
     */
    private List<EnergySummary> query(final RoomSQLiteQuery _statement) {
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfSummaryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_version");
            final int _cursorIndexOfTimeCreatedMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created_millis");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_updated");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            // An empty result gives an empty list, which getSummary then turns into null.
            final List<EnergySummary> _result = new ArrayList<EnergySummary>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Dates are parsed with the same IsoDateFormat used in bind, so stored text must
                // be in the form its format writes; unlike RemoteDeviceDaoImpl, empty date text is
                // not special-cased here.
                _result.add(new EnergySummary(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfDeviceId),
                        _cursor.getInt(_cursorIndexOfSummaryVersion), _cursor.getLong(_cursorIndexOfTimeCreatedMillis),
                        IsoDateFormat.INSTANCE.parse(_cursor.getString(_cursorIndexOfDateCreated)), IsoDateFormat.INSTANCE.parse(_cursor.getString(_cursorIndexOfDateUpdated)),
                        _cursor.getString(_cursorIndexOfSummary), _cursor.getString(_cursorIndexOfNotes)));
            }
            return _result;
        } finally {
            // The cursor is closed first and the query is then returned to its pool, and both
            // steps run even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
