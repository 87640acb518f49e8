/*
 * Sensor states with integer ids: ILLEGAL -1, VALID 10, RESET 20.
 */
package de.weltalor.umd.layer.model.database.sensor

enum class SensorState(val id: Int)
{
    ILLEGAL(-1),

    VALID(10),

    RESET(20);
}
