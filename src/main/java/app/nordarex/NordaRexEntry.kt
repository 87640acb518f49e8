/*
 * Room entity for the NordaRex table. Time is the primary key and is not generated, so each row
 * needs a distinct timestamp.
 */
package app.nordarex

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType

@Entity(tableName = "NordaRex")
class NordaRexEntry(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "Time")
    val time: Long,

    @ColumnInfo(name = "Type")
    val type: NordaRexType
) {
    companion object
}
