/*
 * Opens the app's SQLite file through Room at schema version 4 and is the one place the four DAOs
 * come from. createOpenHelper wires a RoomOpenHelper delegate whose callbacks create, drop, open
 * and check the schema. Every open switches foreign keys on before the invalidation tracker and
 * the builder's callbacks run. The same four tables appear in the table statements, the drop list,
 * the invalidation tracker and clearAllTables, so a new table has to be added to all of them. Each
 * DAO is created lazily on first use and then reused for this database instance.
 */
package de.weltalor.umd.layer.services.core.data.database;

import account.dao.AccountDao;
import account.dao.AccountDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.nordarex.NordaRexDao;
import app.nordarex.NordaRexDao_Impl;
import app.sensor.SensorDao;
import app.sensor.SensorDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of DataBase: it creates the four entity tables of version 4, keeps the
 * schema's identity hash in room_master_table and hands out one instance of each DAO.
 */
public final class DataBase_Impl extends DataBase {
    /**
     * Written into room_master_table when the tables are created and passed to RoomOpenHelper,
     * which compares it with the stored hash whenever the file is opened; the two have to match
     * for the open to go ahead.
     */
    private static final String IDENTITY_HASH = "c3ff830717b97962cf9bf1980b14e571";

    /** The entity tables and their indices; each statement leaves what already exists as it is. */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `Account` (`Sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `MainAccountSid` INTEGER, `AccountId` TEXT NOT NULL, `Type` INTEGER NOT NULL, `LicensePlate` TEXT, `Alias` TEXT, `ValidFrom` INTEGER NOT NULL, `State` INTEGER NOT NULL, FOREIGN KEY(`MainAccountSid`) REFERENCES `Account`(`Sid`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX IF NOT EXISTS `user_server_account_id` ON `Account` (`AccountId`)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `guest_user` ON `Account` (`MainAccountSid`, `Alias`)",
            "CREATE TABLE IF NOT EXISTS `Sensor` (`Sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `AccountSid` INTEGER NOT NULL, `RegistrationDate` INTEGER NOT NULL, `HardwareVersion` TEXT NOT NULL, `FirmwareVersionMajor` TEXT NOT NULL, `FirmwareVersionMinor` TEXT NOT NULL, `ProtocolVersion` TEXT NOT NULL, `State` INTEGER NOT NULL, `MacAddress` TEXT NOT NULL, `RegisteredInBackend` INTEGER NOT NULL, FOREIGN KEY(`AccountSid`) REFERENCES `Account`(`Sid`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `NordaRex` (`Time` INTEGER NOT NULL, `Type` INTEGER NOT NULL, PRIMARY KEY(`Time`))",
            "CREATE TABLE IF NOT EXISTS `SensorAction` (`AccountSid` INTEGER NOT NULL, `SensorSid` INTEGER NOT NULL, PRIMARY KEY(`AccountSid`, `SensorSid`))"
    };

    /**
     * Each DAO field starts null and is filled by its getter on first use; volatile makes a DAO
     * written under the lock visible to threads that read the field without taking the lock.
     */
    private volatile AccountDao accountDao;

    private volatile SensorDao sensorDao;

    private volatile NordaRexDao nordaRexDao;

    /**
     * Holds the SensorDao from the sensordata package, a different type from the app.sensor
     * SensorDao kept in sensorDao.
     */
    private volatile sensordata.SensorDao activationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 4 is what RoomOpenHelper compares with the file's stored version to decide
        // whether to create, migrate or just open the database.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Account is created before Sensor, whose AccountSid refers to it. SQLite treats
                // NULLs as distinct in a unique index, so guest_user only stops a duplicate Alias
                // under the same main account; main accounts, whose MainAccountSid is null, never
                // clash there.
                for (final String statement : CREATE_TABLES) {
                    db.execSQL(statement);
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 makes INSERT OR REPLACE overwrite one row, so the table never
                // holds more than one hash.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the four entity tables and leaves room_master_table in place; the
                // callbacks hear about the destructive migration after all the drops.
                db.execSQL("DROP TABLE IF EXISTS `Account`");
                db.execSQL("DROP TABLE IF EXISTS `Sensor`");
                db.execSQL("DROP TABLE IF EXISTS `NordaRex`");
                db.execSQL("DROP TABLE IF EXISTS `SensorAction`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            /**
             * Runs once, when the file is first created: the builder's callbacks add the tables
             * that Room does not manage.
             */
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened connection in RoomDatabase's mDatabase before the tracker and
                // the callbacks use it.
                mDatabase = db;
                // SQLite starts every connection with foreign keys off. Without this, the ON
                // DELETE CASCADE rules would not fire, and deleting an Account would leave its
                // guest accounts and sensors behind.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection, so observers of the four tracked
                // tables get notified.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before any migration runs; none of the four
                // tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports every opened schema as valid, so tables are not compared column by
                // column with the entities; only the version and identity hash checks apply.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // Builds the helper for the file named in config with the callback above; config's factory
        // chooses the helper implementation.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are mapped; the four names are the tables whose changes
        // reach observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "Account", "Sensor", "NordaRex", "SensorAction");
    }

    @Override
    public void clearAllTables() {
        // Room refuses this call on the main thread unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers foreign key checks until the commit, so the order of the DELETEs below does
            // not matter. Deleting Account already cascades to Sensor and to guest accounts.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `Account`");
            db.execSQL("DELETE FROM `Sensor`");
            db.execSQL("DELETE FROM `NordaRex`");
            db.execSQL("DELETE FROM `SensorAction`");
            // If any DELETE throws, this line is skipped and endTransaction rolls back all four
            // deletes.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // When the caller holds an outer transaction, endTransaction leaves it open; SQLite
            // cannot VACUUM inside a transaction, so the file is compacted only when no
            // transaction is open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO class to the converters it declares, so Room can check when the database
        // is built that they were supplied.
        typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
        typeConvertersMap.put(SensorDao.class, SensorDao_Impl.getRequiredConverters());
        typeConvertersMap.put(NordaRexDao.class, NordaRexDao_Impl.getRequiredConverters());
        typeConvertersMap.put(sensordata.SensorDao.class, sensordata.SensorDao_Impl.getRequiredConverters());
        return typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto migrations: both the spec set and the migration list are empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public AccountDao accountDao() {
        // Double-checked locking: the unlocked read is the fast path, and the second check under
        // the lock stops two threads from each creating a DAO.
        if (accountDao == null) {
            synchronized (this) {
                if (accountDao == null) {
                    // Passing this makes the DAO run its queries on this database.
                    accountDao = new AccountDao_Impl(this);
                }
            }
        }
        return accountDao;
    }

    @Override
    public SensorDao sensorDao() {
        if (sensorDao == null) {
            synchronized (this) {
                if (sensorDao == null) {
                    sensorDao = new SensorDao_Impl(this);
                }
            }
        }
        return sensorDao;
    }

    @Override
    public NordaRexDao nordaRexDao() {
        if (nordaRexDao == null) {
            synchronized (this) {
                if (nordaRexDao == null) {
                    nordaRexDao = new NordaRexDao_Impl(this);
                }
            }
        }
        return nordaRexDao;
    }

    @Override
    public sensordata.SensorDao activationDao() {
        if (activationDao == null) {
            synchronized (this) {
                if (activationDao == null) {
                    activationDao = new sensordata.SensorDao_Impl(this);
                }
            }
        }
        return activationDao;
    }
}
