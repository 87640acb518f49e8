/*
 * Stores, reads and prunes timestamped, typed entries in the NordaRex table. The type is kept as
 * an integer through the converter in both directions. Each write runs in its own transaction, and
 * each method first asserts that it is not inside a suspending transaction.
 */
package app.nordarex;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import database.converters.NordaRexTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class reads and writes the NordaRex table through Room, in the same way as AccountDao_Impl.
 */
public final class NordaRexDao_Impl implements NordaRexDao {
    /**
     * Shared by the insert binding and getSince, so a type is written and read back through the
     * same mapping.
     */
    private final NordaRexTypeConverter nordaRexTypeConverter = new NordaRexTypeConverter();

    private final RoomDatabase database;

    private final EntityInsertionAdapter<NordaRexEntry> insertAdapter;

    private final SharedSQLiteStatement deleteBeforeStatement;

    public NordaRexDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<NordaRexEntry>(roomDatabase) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint conflict makes the insert throw instead of replacing
                // or skipping the row.
                return "INSERT OR ABORT INTO `NordaRex` (`Time`,`Type`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, NordaRexEntry entity) {
                statement.bindLong(1, entity.getTime());
                statement.bindLong(2, nordaRexTypeConverter.toId(entity.getType()));
            }
        };
        // One compiled statement is reused across calls, so each use must acquire it and then
        // release it.
        this.deleteBeforeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM NordaRex WHERE Time < ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        // No converter classes must be supplied from outside, because this class creates its own
        // converter.
        return Collections.emptyList();
    }

    @Override
    public List<NordaRexEntry> getSince(long from) {
        // The bound is inclusive here but exclusive in deleteBefore, so a row at exactly t is
        // returned by getSince(t) and survives deleteBefore(t).
        final String sql = "SELECT * FROM NordaRex WHERE Time >= ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, from);
        database.assertNotSuspendingTransaction();
        // The cursor is not copied and gets no cancellation signal, so rows are read straight from
        // the query.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int columnIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "Time");
            final int columnIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            // The row count only sizes the list; an empty result gives an empty list, not null.
            final List<NordaRexEntry> result = new ArrayList<NordaRexEntry>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new NordaRexEntry(cursor.getLong(columnIndexOfTime), nordaRexTypeConverter.fromId(cursor.getInt(columnIndexOfType))));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void deleteBefore(long before) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = deleteBeforeStatement.acquire();
        statement.bindLong(1, before);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Marked successful only after the delete completes, so a failure makes
                // endTransaction roll it back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Released in the outer finally, so the shared statement returns to reuse whether or
            // not the transaction failed.
            deleteBeforeStatement.release(statement);
        }
    }

    @Override
    public Long insert(NordaRexEntry nordaRex) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The new row's id is returned, and the commit happens only after the insert succeeds.
            final Long result = insertAdapter.insertAndReturnId(nordaRex);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
