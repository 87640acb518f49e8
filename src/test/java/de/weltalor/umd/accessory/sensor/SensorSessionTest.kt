/*
 * Follows one sensor session from start to finish. The app's scan connects in NORMAL mode with the
 * account's user name, and the sensor is stored with its MAC and firmware major version and
 * registered with the backend. A PING gets a type 12 reply, and a crash publish is acknowledged
 * with a type 4 frame and recorded as an automatic emergency.
 */
package de.weltalor.umd.accessory.sensor

import backend.Backend
import de.weltalor.umd.accessory.sensor.SensorRun.MAC
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.context
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class SensorSessionTest {

    @Test
    fun scanConnectsStoresAndRegistersThenAnswersPingAndAcksCrash() {
        // The returned sid is the account's and is used to look up the sensor stored for it.
        val sid = SensorRun.registeredAccount()
        val sensor = SensorRun.sensor()
        SensorRun.allowScan()
        sensor.advertise()

        // The first frame must be the connect; its JSON carries the user name and the connection
        // mode.
        val connect = sensor.next()
        assertEquals(1, connect.type)
        assertEquals("A1B2C3", connect.json.getString("userName"))
        assertEquals("NORMAL", connect.json.getString("connectionMode"))
        await("sensor connected") { isSet(EnvironmentStateEvent.SENSOR_CONNECTED) }
        // Storing and backend registration end after SENSOR_CONNECTED is set, so they are awaited
        // on their own rather than asserted at once.
        await("sensor stored and registered") {
            AppServices.appStore.sensorRepository.findByAccountSid(sid).registeredInBackend
        }
        assertEquals(MAC, AppServices.appStore.sensorRepository.findByAccountSid(sid).macAddress)
        assertEquals("10", AppServices.appStore.sensorRepository.findByAccountSid(sid).firmwareVersionMajor)
        // The backend's record must match the MAC stored locally.
        assertEquals(true, Backend.server.isSensorRegistered("A1B2C3", MAC))

        // keep-alive: the sensor's PING is answered
        sensor.ping()
        // The reply must be the very next frame after the PING.
        assertEquals(12, sensor.next().type)

        // a crash publish is acknowledged, with its payload, after the collection delay
        sensor.crash(1, 4)
        var ack = sensor.next()
        // Skips any other frames sent between the crash and its acknowledgement, stopping at the
        // first type 4 frame.
        while (ack.type != 4) ack = sensor.next()
        // The acknowledgement payload ends with the two values passed to crash(1, 4).
        assertArrayEquals(byteArrayOf(1, 1, 4), ack.payload)
        // The event is written in the background, so the database is polled; orEmpty() covers a
        // null result while nothing is stored yet.
        await("automatic emergency recorded") {
            UmdDbQueries.getEmergencyEvents(context).orEmpty()
                .any { it.eventActivationId == EventActivation.AUTOMATIC && it.eventContextId == EventType.EMERGENCY }
        }
    }
}
