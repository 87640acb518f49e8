/*
 * Declares the Room database that holds accounts, sensors, NordaRex entries and sensor entities.
 * Type converters store the enum-typed columns. Room generates the implementation and backs each
 * abstract DAO getter. Changing an entity needs version 4 raised and a matching migration where
 * the database is built.
 */
package de.weltalor.umd.layer.services.core.data.database

import accountconverters.AccountStateConverter
import accountconverters.AccountTypeConverter
import account.dao.Account
import account.dao.AccountDao
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.sensor.Sensor
import app.sensor.SensorDao
import database.converters.SensorStateConverter
import sensordata.SensorEntity
import sensordata.SensorDao as SensorEntityDao
import app.nordarex.NordaRexDao
import app.nordarex.NordaRexEntry
import database.converters.NordaRexTypeConverter

@Database(entities = [Account::class, Sensor::class, NordaRexEntry::class, SensorEntity::class], version = 4)
@TypeConverters(AccountStateConverter::class, AccountTypeConverter::class, SensorStateConverter::class, NordaRexTypeConverter::class)
abstract class DataBase : RoomDatabase()
{
    abstract fun accountDao(): AccountDao

    abstract fun sensorDao(): SensorDao

    abstract fun nordaRexDao(): NordaRexDao

    /**
     * This returns the sensordata SensorDao. It is imported as SensorEntityDao so it does not
     * clash with app.sensor.SensorDao, which sensorDao returns.
     */
    abstract fun activationDao(): SensorEntityDao

    companion object
    {
    }
}
