/*
 * Room query interface for the NordaRex table: it reads rows whose Time is at or after a bound,
 * deletes older rows and inserts one row.
 */
package app.nordarex

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface NordaRexDao {

    @Query("SELECT * FROM NordaRex WHERE Time >= :from")
    fun getSince(from: Long): List<NordaRexEntry>?

    @Query("DELETE FROM NordaRex WHERE Time < :before")
    fun deleteBefore(before: Long)

    @Insert
    fun insert(nordaRex: NordaRexEntry): Long?
}
