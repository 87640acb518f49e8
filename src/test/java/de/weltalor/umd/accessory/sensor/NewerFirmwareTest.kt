/*
 * Checks that a sensor whose main firmware version is above the app's is not flashed. It gets one
 * NORMAL connect and reaches SENSOR_CONNECTED, and no further frame, such as a SETUP connect,
 * follows within three seconds.
 */
package de.weltalor.umd.accessory.sensor

import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AppServices
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NewerFirmwareTest {

    @Test
    fun aSensorOfANewerMainVersionWithALowerMinorOneIsNotFlashed() {
        SensorRun.registeredAccount()
        // the app carries firmware 10.5; the sensor reports 11.0
        AppServices.appStore.setSensorFirmwareMajorVersion(10)
        AppServices.appStore.activationAttempts = 5
        // Only mainVersion is raised; the minor version keeps the sensor's default, giving the
        // 11.0 of the comment above.
        val sensor = SensorRun.sensor().apply { mainVersion = 11 }
        SensorRun.allowScan()
        sensor.advertise()

        assertEquals("NORMAL", sensor.next().json.getString("connectionMode"))
        await("sensor connected") { isSet(EnvironmentStateEvent.SENSOR_CONNECTED) }
        // no SETUP connect for a flash follows
        assertNull(sensor.frames.poll(3, TimeUnit.SECONDS))
    }
}
