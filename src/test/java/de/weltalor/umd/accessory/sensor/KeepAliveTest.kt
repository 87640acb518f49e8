package de.weltalor.umd.accessory.sensor

import android.os.Looper
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {

    @Test
    fun aLinkIdleForThirtySecondsGetsTheWatchdogPing() {
        SensorRun.registeredAccount()
        val sensor = SensorRun.sensor()
        SensorRun.allowScan()
        sensor.advertise()
        assertEquals(1, sensor.next().type)
        await("sensor connected") { isSet(EnvironmentStateEvent.SENSOR_CONNECTED) }
        while (sensor.frames.poll(1, TimeUnit.SECONDS) != null) continue

        // thirty seconds with no data on the link, on the app's clock and on the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(12, sensor.frames.poll(40, TimeUnit.SECONDS)?.type)
    }
}
