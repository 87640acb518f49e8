/*
 * Room DAO for account-to-sensor links; a repeated pair replaces its row.
 */
package sensordata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
interface SensorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sensorEntity: SensorEntity)
}
