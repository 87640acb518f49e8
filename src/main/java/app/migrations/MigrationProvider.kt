package app.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The steps from each older database version to the next. Each step leaves the tables as they are
 * and only raises the version.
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
        }
    }
}
