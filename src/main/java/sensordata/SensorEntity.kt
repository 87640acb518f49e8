package sensordata

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Links an account to a sensor it may use; a row of the SensorAction table.
 */
@Entity(tableName = "SensorAction", primaryKeys = ["AccountSid", "SensorSid"])
class SensorEntity(
    @ColumnInfo(name = "AccountSid")
    val accountSid: Long,

    @ColumnInfo(name = "SensorSid")
    val sensorSid: Long
)
