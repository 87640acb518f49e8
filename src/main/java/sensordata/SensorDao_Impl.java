/*
 * Builds the insert statement once in the constructor and runs each insert in its own transaction.
 */
package sensordata;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * This class writes the SensorAction table through Room, in the same way as AccountDao_Impl.
 */
public final class SensorDao_Impl implements SensorDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SensorEntity> insertAdapter;

    public SensorDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<SensorEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a second insert of the same account and sensor pair
                // overwrite the row instead of failing.
                return "INSERT OR REPLACE INTO `SensorAction` (`AccountSid`,`SensorSid`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SensorEntity entity) {
                // Placeholders are 1-based, in the column order of the query.
                statement.bindLong(1, entity.getAccountSid());
                statement.bindLong(2, entity.getSensorSid());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SensorEntity sensorEntity) {
        // Room checks that this blocking call is not made from within a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(sensorEntity);
            database.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran, so an exception from insert leaves no
            // row.
            database.endTransaction();
        }
    }
}
