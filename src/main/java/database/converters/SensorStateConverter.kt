/*
 * Lets Room store a SensorState as its Int id and read it back.
 */
package database.converters

import androidx.room.TypeConverter
import de.weltalor.umd.layer.model.database.sensor.SensorState

class SensorStateConverter {

    @TypeConverter
    fun toInt(state: SensorState): Int = state.id

    /**
     * Ids other than RESET's or VALID's decode to ILLEGAL.
     */
    @TypeConverter
    fun fromInt(id: Int): SensorState = when (id) {
        SensorState.RESET.id -> SensorState.RESET
        SensorState.VALID.id -> SensorState.VALID
        else -> SensorState.ILLEGAL
    }
}
