/*
 * Checks that a sensor reporting licence plate state 0 gets the registered account's plate exactly
 * once. The plate goes over a SETUP connect placed between two NORMAL ones, and afterwards the app
 * is connected and its overview shows the system as active.
 */
package de.weltalor.umd.accessory.sensor

import android.widget.TextView
import de.weltalor.umd.R
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.context
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import overview.RegisteredStart
import services.AppServices
import stubs.sensor.SensorStandIn

@RunWith(RobolectricTestRunner::class)
class LicensePlateTest {

    @Test
    fun aSensorWithoutPlateGetsTheAccountsPlateOnceAndStaysConnected() {
        SensorRun.registeredAccount()
        val sensor = SensorRun.sensor()
        // State 0 is the plate-less case the test name describes; it is set before advertising so
        // the first connect already sees it.
        sensor.licensePlateState = 0
        SensorRun.allowScan()
        sensor.advertise()

        val sent = mutableListOf<SensorStandIn.Frame>()
        val end = System.currentTimeMillis() + 8000
        // Collects every frame for a fixed eight seconds rather than stopping early, so an extra
        // plate frame or a missing final NORMAL connect shows up in the assertions below.
        while (System.currentTimeMillis() < end) sensor.frames.poll(50, TimeUnit.MILLISECONDS)?.let { sent.add(it) }
        // Plate frames are counted as type 3 with first payload byte 17; single() below fails on
        // none or on two, so it checks "once" as well as the text.
        val plates = sent.filter { it.type == 3 && it.payload[0].toInt() == 17 }
        assertEquals(AppServices.appStore.profileStore.getAccountByAccountId("A1B2C3").licensePlate, plates.single().text)
        // the normal connect, the setup connect that the plate is sent in, and the normal connect after it
        assertEquals(listOf("NORMAL", "SETUP", "NORMAL"), sent.filter { it.type == 1 }.map { it.json.getString("connectionMode") })
        // Asserted after the whole frame window, so the connection must still hold after the third
        // connect.
        await("sensor connected") { isSet(EnvironmentStateEvent.SENSOR_CONNECTED) }

        val overview = RegisteredStart.overview()
        assertEquals(context.getString(R.string.system_state_active),
            overview.get().findViewById<TextView>(R.id.system_activation_state_text).text.toString())
        // Takes the overview through the rest of its lifecycle so it is torn down before the test
        // ends.
        overview.pause().stop().destroy()
    }
}
