/*
 * Verifies that a sensor answering the app's connect with a negative return code is dropped. The
 * app disconnects without ever setting SENSOR_CONNECTED, sends exactly one scan-delay request of
 * 15000 with the invalid-return-code type, and leaves the Bluetooth scanner idle for the next two
 * seconds.
 */
package de.weltalor.umd.accessory.sensor

import android.bluetooth.BluetoothAdapter
import android.os.Message
import app.bluetooth.delay.ScanDelayRequest
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import java.util.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NegativeReturnCodeTest {

    @Test
    fun negativeReturnCodeDelaysTheNextScanAndDisconnects() {
        SensorRun.registeredAccount()
        val delays = mutableListOf<ScanDelayRequest>()
        // Captures the ScanDelayRequest from each DELAY_SENSOR_SCANNING message's Bundle. It is
        // registered before the sensor advertises so the request cannot arrive unseen.
        SensorRun.machine.register(Observer { _, message ->
            delays.add((message as Message).data.getSerializable("scanDelayRequest") as ScanDelayRequest)
        }, EnvironmentStateEvent.DELAY_SENSOR_SCANNING)
        val sensor = SensorRun.sensor()
        // The negative code under test is -1, set on the sensor before it advertises.
        sensor.returnCode = -1
        SensorRun.allowScan()
        sensor.advertise()

        assertEquals(1, sensor.next().type)
        // Both sides must agree: the sensor's link is down and the app has set
        // SENSOR_DISCONNECTED.
        await("sensor disconnected") { !sensor.isConnected() && isSet(EnvironmentStateEvent.SENSOR_DISCONNECTED) }
        assertFalse(isSet(EnvironmentStateEvent.SENSOR_CONNECTED))
        // single() also proves exactly one delay request was issued for this disconnect.
        assertEquals(15000, delays.single().delay)
        assertEquals(BluetoothScanDelayType.INVALID_SENSOR_RETURN_CODE, delays.single().delayType)
        // without the delay the scan thread, woken by the disconnect, would scan again at once
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // Polls every 50 ms for two seconds; any active scan seen in that window fails the test.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end) {
            assertTrue("scanned again without delay", scanner.activeScans.isEmpty())
            Thread.sleep(50)
        }
    }
}
