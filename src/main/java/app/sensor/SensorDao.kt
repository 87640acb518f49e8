/*
 * Declares Room queries over the Sensor table, keyed by the owning account and optionally narrowed
 * by MAC address. Lookups return null when no row matches.
 */
package app.sensor

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SensorDao {
    /**
     * When an account has several sensors, Room returns only the first row the query yields, in no
     * defined order.
     */
    @Query("SELECT * FROM Sensor WHERE AccountSid = :accountSID")
    fun findByAccountSid(accountSID: Long): Sensor?

    @Query("SELECT * FROM Sensor WHERE AccountSid = :accountSID AND MacAddress = :macAddress")
    fun findByAccountSidAndMacAddress(accountSID: Long, macAddress: String): Sensor?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sensor: Sensor): Long?

    @Update
    fun update(sensor: Sensor)

    @Query("SELECT EXISTS(SELECT Sid FROM Sensor WHERE AccountSid = :accountSID LIMIT 1)")
    fun existsByAccountSid(accountSID: Long): Boolean

    @Query("SELECT EXISTS(SELECT Sid FROM Sensor WHERE AccountSid = :accountSID AND MacAddress = :macAddress LIMIT 1)")
    fun existsByAccountSidAndMacAddress(accountSID: Long, macAddress: String): Boolean

    /**
     * Returns how many rows were removed, or 0 when the account has no sensors.
     */
    @Query("DELETE FROM Sensor WHERE AccountSid = :accountSID")
    fun deleteByAccountSid(accountSID: Long): Int
}
