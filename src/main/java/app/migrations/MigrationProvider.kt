package app.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import de.weltalor.umd.layer.services.core.data.database.DataBase_Impl

/**
 * The steps from each older database version to the next. The first two only raise the version;
 * the last creates the tables of the current schema that an older file lacks, keeping its rows.
 */
object MigrationProvider {

    fun firstMigration(): Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
        }
    }

    fun secondMigration(): Migration = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
        }
    }

    fun thirdMigration(): Migration = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            DataBase_Impl.CREATE_TABLES.forEach { db.execSQL(it) }
        }
    }
}
