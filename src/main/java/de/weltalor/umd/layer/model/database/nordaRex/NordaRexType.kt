/*
 * NordaRex entry kinds, numbered from 0, with -1 for ILLEGAL.
 */
package de.weltalor.umd.layer.model.database.nordaRex

enum class NordaRexType(val id: Int)
{
    ILLEGAL(-1),

    SENSOR_CONNECTED(0),

    SENSOR_DISCONNECTED(1),

    SENSOR_REGISTERED(2);
}
