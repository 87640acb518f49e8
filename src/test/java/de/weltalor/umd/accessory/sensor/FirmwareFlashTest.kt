/*
 * Lets a registered account connect to a sensor that reports firmware 9.5 and follows the messages
 * the app sends to it. It checks that the flash completes, that the blocks rebuild the app's raw
 * firmware image, and that the new version is stored for the sensor.
 */
package de.weltalor.umd.accessory.sensor

import de.weltalor.umd.accessory.sensor.SensorRun.MAC
import de.weltalor.umd.accessory.sensor.SensorRun.await
import de.weltalor.umd.accessory.sensor.SensorRun.context
import de.weltalor.umd.accessory.sensor.SensorRun.isSet
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirmwareFlashTest {

    @Test
    fun onAFreshInstallASensorWithOlderFirmwareIsFlashedBlockByBlockAndTheCarriedVersionStored() {
        SensorRun.registeredAccount()
        val sensor = SensorRun.sensor()
        // older than the image the app carries, 10.0
        sensor.mainVersion = 9
        sensor.minorVersion = 5
        SensorRun.allowScan()
        sensor.advertise()

        // The app's messages arrive in order: first a NORMAL connection, then a switch to SETUP,
        // then the two-byte command.
        assertEquals("NORMAL", sensor.next().json.getString("connectionMode"))
        assertEquals("SETUP", sensor.next().json.getString("connectionMode"))
        assertArrayEquals(byteArrayOf(16, 3), sensor.next().payload)
        await("flash finished") { isSet(EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_FINISHED) }
        // eight blocks of the 1 KiB image, then the zero block the app sends at its end
        assertEquals((0..8).map { "%02d".format(it) }, sensor.blocks.map { String(it, 0, 2, Charsets.US_ASCII) })
        // Dropping the index prefix from the first eight blocks and joining them must give the
        // image byte for byte.
        val image = sensor.blocks.take(8).map { it.copyOfRange(2, it.size) }.reduce { a, b -> a + b }
        assertArrayEquals(context.resources.openRawResource(de.weltalor.umd.R.raw.umd_firmware).use { it.readBytes() }, image)
        val stored = UmdDbQueries.findSensor(context, MAC)!!
        // The stored deviceName holds the main version of the flashed image.
        assertEquals("10", stored.deviceName)
        assertEquals("0", stored.sensorModel)
    }
}
