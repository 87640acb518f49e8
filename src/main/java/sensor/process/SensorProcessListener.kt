/*
 * Declares per-account sensor operations: checking for sensors, starting backend registration,
 * saving a sensor locally and updating a stored sensor's version fields.
 */
package sensor.process

import android.content.Context
import app.sensor.Sensor

interface SensorProcessListener {
    fun hasSensors(accountSID: Long): Boolean
    fun startSensorRegistration(context: Context, accountSID: Long, sensor: Sensor)
    fun saveSensor(context: Context, accountSID: Long, sensor: Sensor): Boolean
    fun updateSensorVersions(accountSID: Long, macAddress: String, protocolVersion: String, hardwareVersion: String, firmwareMajorVersion: String, firmwareMinorVersion: String)
}
