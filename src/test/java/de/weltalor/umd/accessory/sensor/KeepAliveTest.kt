/*
 * Connects a sensor through the app's own scan, lets the link go quiet, and checks that the app
 * then sends a type 12 frame on its own. That is the same frame type it sends back when the sensor
 * sends a PING.
 */
package de.weltalor.umd.accessory.sensor

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {

    @Test
    fun aLinkIdleForThirtySecondsGetsTheWatchdogPing() {
        val sensor = SensorRun.connectedSensor()
        // Drains every frame already queued and stops only after a full second passes with none,
        // so the 40-second poll below sees only what is sent once the link is idle.
        while (sensor.frames.poll(1, TimeUnit.SECONDS) != null) continue

        // thirty seconds with no data on the link
        assertEquals(12, sensor.frames.poll(40, TimeUnit.SECONDS)?.type)
    }
}
