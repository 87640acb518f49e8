package database.converters

import androidx.room.TypeConverter
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType

/**
 * This class contains converter functions used to map between [NordaRexType] and its ID type.
 */
class NordaRexTypeConverter {
    /**
     * Maps a value of the enum type [NordaRexType] to its ID
     * @param nordaRexType [NordaRexType] to be mapped to an "integer" ID
     * @return the ID value
     */
    @TypeConverter
    fun toId(nordaRexType: NordaRexType): Int = nordaRexType.id

    /**
     * Maps an ID value to the related enum type [NordaRexType]
     * @param id the ID which value of the enum to be returned
     * @return the enum type related to the ID, defaulting to [NordaRexType.ILLEGAL] if no matching value could be found
     */
    @TypeConverter
    fun fromId(id: Int): NordaRexType = when (id) {
        // Only these three ids map back. Any other id, including that of ILLEGAL itself, becomes
        // ILLEGAL. A new NordaRexType value needs a branch here, or it reads back from the
        // database as ILLEGAL.
        NordaRexType.SENSOR_CONNECTED.id -> NordaRexType.SENSOR_CONNECTED
        NordaRexType.SENSOR_DISCONNECTED.id -> NordaRexType.SENSOR_DISCONNECTED
        NordaRexType.SENSOR_REGISTERED.id -> NordaRexType.SENSOR_REGISTERED
        else -> NordaRexType.ILLEGAL
    }
}
