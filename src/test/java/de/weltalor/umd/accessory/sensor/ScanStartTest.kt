/*
 * Shows that a scan round that cannot start because the adapter is off still ends by announcing
 * SENSOR_SCANNING_INACTIVE. Once the adapter is back on, a later round finds the advertising
 * sensor and connects to it.
 */
package de.weltalor.umd.accessory.sensor

import android.bluetooth.BluetoothAdapter
import android.os.Message
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.util.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanStartTest {

    @Test
    fun aScanThatCannotStartEndsItsRoundAndTheNextRoundScansOnceTheAdapterIsOn() {
        SensorRun.registeredAccount()
        val sensor = SensorRun.sensor()
        var roundsEnded = 0
        // Counts only Message notifications of the inactive event; await reads the counter from
        // the test thread.
        SensorRun.machine.register(Observer { _, message -> if (message is Message) roundsEnded++ }, EnvironmentStateEvent.SENSOR_SCANNING_INACTIVE)
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        // the adapter goes off before the platform's broadcast of that arrives: the round's scan cannot start
        SensorRun.allowScan { adapter.setEnabled(false) }
        // Waits for the failed round to end instead of a fixed time, so the adapter is re-enabled
        // only afterwards.
        await("the round ended") { roundsEnded > 0 }

        // The adapter is switched on again without any state broadcast; the next round must still
        // scan.
        adapter.setEnabled(true)
        sensor.advertise()
        // A type 1 frame is the app's connect, so receiving it proves a later round scanned and
        // found the sensor.
        assertEquals(1, sensor.next().type)
    }
}
