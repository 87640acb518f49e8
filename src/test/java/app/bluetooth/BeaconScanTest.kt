/*
 * Feeds one hand-built iBeacon advertisement through both Bluetooth scan services and checks the
 * BeaconScanResult each delivers to a recording callback. The legacy service gets the raw record
 * bytes through the shadowed adapter's single LE scan callback. The API 27 service gets the record
 * as a ScanResult through the shadowed scanner's active scan, whose filter is checked first. Both
 * paths share the record builder and the same major, minor and key checks.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import bluetooth.BluetoothScanCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BeaconScanTest {
    private val uuid = UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0")
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device = adapter.getRemoteDevice("00:11:22:33:44:55")
    /**
     * Every result the callback delivers, in arrival order; JUnit makes a new instance for each
     * test, so each test starts with this empty.
     */
    private val results = mutableListOf<BeaconScanResult>()
    private val callback = object : BluetoothScanCallback {
        override fun onBeaconScanned(result: BeaconScanResult) { results.add(result) }
    }

    /** An advertisement: flags, a service UUID, then Apple's manufacturer entry with the iBeacon data (major 500, minor 65534). */
    private fun record(beaconBytes: Int = 22): ByteArray {
        // Prefix 0x02 0x15, the 16 UUID bytes, then major 0x01F4 = 500 and minor 0xFFFE = 65534:
        // 22 bytes in all.
        val beacon = byteArrayOf(0x02, 0x15) + toBytes(uuid) + byteArrayOf(0x01, 0xF4.toByte(), 0xFF.toByte(), 0xFE.toByte())
        // copyOf(21) drops the minor's low byte and gives the short beacon; 0x4C 0x00 is the
        // company ID 0x004C in little-endian order, which the API 27 filter matches.
        val data = byteArrayOf(0x4C, 0x00) + beacon.copyOf(beaconBytes)
        // The length byte counts the 0xFF type byte plus the data, so a full beacon gives 1 + 24 =
        // 25.
        return byteArrayOf(0x02, 0x01, 0x06, 0x03, 0x03, 0xAA.toByte(), 0xFE.toByte(), (data.size + 1).toByte(), 0xFF.toByte()) + data
    }

    private fun toBytes(uuid: UUID): ByteArray =
        java.nio.ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()

    private fun assertBeacon(result: BeaconScanResult) {
        assertEquals(500, result.major)
        assertEquals(65534, result.minor)
        // The key is the major and then the minor, each written as eight hex digits.
        assertEquals("000001f40000fffe", result.key)
    }

    @Test
    fun legacyScanParsesTheRawRecordAndRejectsAShortBeacon() {
        assertTrue(BluetoothOsServiceLegacy().startScan(callback))
        val leCallback = shadowOf(adapter).singleLeScanCallback
        leCallback.onLeScan(device, -60, record())
        // This record is one byte short, so the service must still deliver a result but mark it
        // incomplete.
        leCallback.onLeScan(device, -60, record(beaconBytes = 21))

        assertBeacon(results[0])
        assertFalse(results[1].isComplete)
    }

    @Test
    fun api27ScanIsFilteredToIBeaconsAndDeliversThem() {
        assertTrue(BluetoothOsServiceApi27().startScan(callback))
        // single() also checks that startScan started exactly one scan.
        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single()
        val filter = scan.scanFilters()!!.single()
        assertEquals(0x004C, filter.manufacturerId)
        assertTrue(filter.manufacturerData!!.contentEquals(byteArrayOf(0x02, 0x15)))

        @Suppress("DEPRECATION")
        scan.scanCallback()!!.onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(record()), -60, 0))
        assertBeacon(results.single())
        // the beacon UUID replaces the advertised service UUID
        assertEquals(listOf(ParcelUuid(uuid)), results.single().serviceUuids)
    }
}
