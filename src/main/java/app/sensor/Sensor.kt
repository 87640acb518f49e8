/*
 * Maps one sensor belonging to an account onto a row of the Room table Sensor, which SensorDao
 * reads and writes. Each row points at its owning Account through AccountSid.
 */
package app.sensor

import account.dao.Account
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import de.weltalor.umd.layer.model.database.sensor.SensorState

/**
 * Deleting an Account row also deletes every Sensor row whose AccountSid matches that account's
 * Sid.
 */
@Entity(
    tableName = "Sensor",
    foreignKeys = [ForeignKey(entity = Account::class,
        parentColumns = ["Sid"], childColumns = ["AccountSid"], onDelete = ForeignKey.CASCADE)]
)
data class Sensor(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "Sid") var sid: Long,
                  @ColumnInfo(name = "AccountSid") val accountSID: Long,
                  @ColumnInfo(name = "RegistrationDate") val registrationDate: Long,
                  @ColumnInfo(name = "HardwareVersion") var hardwareVersion: String,
                  @ColumnInfo(name = "FirmwareVersionMajor") var firmwareVersionMajor: String,
                  @ColumnInfo(name = "FirmwareVersionMinor") var firmwareVersionMinor: String,
                  @ColumnInfo(name = "ProtocolVersion") var protocolVersion: String,
                  @ColumnInfo(name = "State") val state: SensorState,
                  @ColumnInfo(name = "MacAddress") val macAddress: String,
                  @ColumnInfo(name = "RegisteredInBackend") var registeredInBackend: Boolean) {
    companion object {

    }
}
