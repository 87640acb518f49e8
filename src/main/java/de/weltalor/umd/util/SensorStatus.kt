package de.weltalor.umd.util

import de.weltalor.umd.layer.model.database.sensor.SensorState

/**
 * The sensor states as the legacy adapter sees them. The codes are SensorState's ids, because
 * both write the same State column.
 */
enum class SensorStatus(val code: Int) {
    ILLEGAL(SensorState.ILLEGAL.id),
    VALID(SensorState.VALID.id),
    RESET(SensorState.RESET.id);

    companion object {
        /**
         * A code no status has, or null, gives ILLEGAL.
         */
        @JvmStatic
        fun fromCode(code: Int?): SensorStatus = values().firstOrNull { it.code == code } ?: ILLEGAL
    }
}
