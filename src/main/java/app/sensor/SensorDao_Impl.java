/*
 * Stores and reads Sensor rows through Room. The constructor builds the insert adapter, the update
 * adapter and the delete statement, each with fixed SQL. Insert and update share bindSensor, so
 * their ten columns are bound in one order. Both lookups go through querySensor and readSensor,
 * and both exists checks through queryExists. Each write runs in its own transaction, and each
 * query or write method first asserts that it is not inside a suspending transaction.
 */
package app.sensor;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.weltalor.umd.layer.model.database.sensor.SensorState;

import database.converters.SensorStateConverter;

import java.util.Collections;
import java.util.List;

/**
 * This class reads and writes the Sensor table through Room, in the same way as AccountDao_Impl.
 */
public final class SensorDao_Impl implements SensorDao {
    /**
     * Turns SensorState into the int kept in the State column and back; bindSensor and readSensor
     * use this one converter, so written and read values agree.
     */
    private final SensorStateConverter sensorStateConverter = new SensorStateConverter();

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Sensor> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<Sensor> updateAdapter;

    /**
     * Reused across calls: deleteByAccountSid takes it with acquire and hands it back with
     * release.
     */
    private final SharedSQLiteStatement deleteByAccountSidStatement;

    public SensorDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<Sensor>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE replaces a row that clashes on a unique constraint instead of
                // failing. nullif writes a bound Sid of 0 as NULL rather than 0.
                return "INSERT OR REPLACE INTO `Sensor` (`Sid`,`AccountSid`,`RegistrationDate`,`HardwareVersion`,`FirmwareVersionMajor`,`FirmwareVersionMinor`,`ProtocolVersion`,`State`,`MacAddress`,`RegisteredInBackend`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sensor entity) {
                bindSensor(statement, entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Sensor>(roomDatabase) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops the statement on a constraint violation; update then skips
                // setTransactionSuccessful, so its transaction rolls back.
                return "UPDATE OR ABORT `Sensor` SET `Sid` = ?,`AccountSid` = ?,`RegistrationDate` = ?,`HardwareVersion` = ?,`FirmwareVersionMajor` = ?,`FirmwareVersionMinor` = ?,`ProtocolVersion` = ?,`State` = ?,`MacAddress` = ?,`RegisteredInBackend` = ? WHERE `Sid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Sensor entity) {
                bindSensor(statement, entity);
                // Parameter 11 is the WHERE key. With Sid 7, the row with Sid 7 is updated and its
                // Sid is set to 7 again, so an update never moves a row to another Sid; when no
                // row has that Sid, nothing changes.
                statement.bindLong(11, entity.getSid());
            }
        };
        this.deleteByAccountSidStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM Sensor WHERE AccountSid = ?";
            }
        };
    }

    /**
     * Empty: this DAO names no converter classes and builds its own SensorStateConverter instead.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Binds the ten columns in the order both adapters list them.
     */
    private void bindSensor(SupportSQLiteStatement statement, Sensor entity) {
        statement.bindLong(1, entity.getSid());
        statement.bindLong(2, entity.getAccountSID());
        statement.bindLong(3, entity.getRegistrationDate());
        statement.bindString(4, entity.getHardwareVersion());
        statement.bindString(5, entity.getFirmwareVersionMajor());
        statement.bindString(6, entity.getFirmwareVersionMinor());
        statement.bindString(7, entity.getProtocolVersion());
        // The state goes in as the converter's int, the mapping readSensor reverses.
        statement.bindLong(8, sensorStateConverter.toInt(entity.getState()));
        statement.bindString(9, entity.getMacAddress());
        // Stored as 1 or 0; readSensor treats any non-zero value as true.
        statement.bindLong(10, entity.getRegisteredInBackend() ? 1 : 0);
    }

    /**
     * Reads the row the cursor stands on.
     */
    private Sensor readSensor(Cursor cursor) {
        // Column indexes are looked up by name, so the column order of SELECT * does not matter; a
        // missing column throws IllegalArgumentException.
        final long sid = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "Sid"));
        final long accountSid = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "AccountSid"));
        final long registrationDate = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "RegistrationDate"));
        final String hardwareVersion = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "HardwareVersion"));
        final String firmwareVersionMajor = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "FirmwareVersionMajor"));
        final String firmwareVersionMinor = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "FirmwareVersionMinor"));
        final String protocolVersion = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "ProtocolVersion"));
        final SensorState state = sensorStateConverter.fromInt(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "State")));
        final String macAddress = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "MacAddress"));
        final boolean registeredInBackend = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "RegisteredInBackend")) != 0;
        return new Sensor(sid, accountSid, registrationDate, hardwareVersion, firmwareVersionMajor, firmwareVersionMinor, protocolVersion, state, macAddress, registeredInBackend);
    }

    @Override
    public Sensor findByAccountSid(long accountSID) {
        // With no ORDER BY, an account with several sensors yields whichever row SQLite returns
        // first; an account with none yields null.
        final String sql = "SELECT * FROM Sensor WHERE AccountSid = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, accountSID);
        return querySensor(statement);
    }

    @Override
    public Sensor findByAccountSidAndMacAddress(long accountSID, String macAddress) {
        final String sql = "SELECT * FROM Sensor WHERE AccountSid = ? AND MacAddress = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        statement.bindLong(1, accountSID);
        statement.bindString(2, macAddress);
        return querySensor(statement);
    }

    /**
     * Runs the lookup and returns its first row, or null when nothing matches.
     */
    private Sensor querySensor(RoomSQLiteQuery statement) {
        // Throws when called inside a suspending Room transaction, where this blocking query must
        // not run.
        database.assertNotSuspendingTransaction();
        // false asks for no cursor copy; null passes no cancellation signal.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            return cursor.moveToFirst() ? readSensor(cursor) : null;
        } finally {
            // The cursor is closed before the query goes back to the pool, and both happen even
            // when readSensor throws; the statement must not be used after release.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Long insert(Sensor sensor) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id of the new row. If the insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls it back.
            final Long result = insertAdapter.insertAndReturnId(sensor);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(Sensor sensor) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity. Its count of changed rows is dropped, so
            // updating a Sid that is not stored passes silently.
            updateAdapter.handle(sensor);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public boolean existsByAccountSid(long accountSID) {
        // EXISTS always yields exactly one row holding 0 or 1; LIMIT 1 lets SQLite stop at the
        // first match.
        final String sql = "SELECT EXISTS(SELECT Sid FROM Sensor WHERE AccountSid = ? LIMIT 1)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, accountSID);
        return queryExists(statement);
    }

    @Override
    public boolean existsByAccountSidAndMacAddress(long accountSID, String macAddress) {
        final String sql = "SELECT EXISTS(SELECT Sid FROM Sensor WHERE AccountSid = ? AND MacAddress = ? LIMIT 1)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        statement.bindLong(1, accountSID);
        statement.bindString(2, macAddress);
        return queryExists(statement);
    }

    /**
     * Reads the single EXISTS value; any non-zero value is true.
     */
    private boolean queryExists(RoomSQLiteQuery statement) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // moveToFirst guards an empty cursor, giving false rather than an error.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public int deleteByAccountSid(long accountSID) {
        database.assertNotSuspendingTransaction();
        // The shared statement is taken before binding; the outer finally returns it even when the
        // delete or the transaction fails.
        final SupportSQLiteStatement statement = deleteByAccountSidStatement.acquire();
        statement.bindLong(1, accountSID);
        try {
            database.beginTransaction();
            try {
                // The number of deleted rows, 0 when the account has no sensor; it is returned
                // only after setTransactionSuccessful, so the delete commits.
                final int result = statement.executeUpdateDelete();
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByAccountSidStatement.release(statement);
        }
    }
}
