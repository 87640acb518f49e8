package app.bluetooth

import android.bluetooth.BluetoothAdapter
import bluetooth.BluetoothScanCallback
import logging.Logger

/**
 * bluetooth implementation for API 18 to 20, through the adapter's own LE scan
 */
@Suppress("DEPRECATION")
class BluetoothOsServiceLegacy : AbstractBluetoothOsService() {

    /**
     * A single instance is kept because stopLeScan must receive the same callback that startLeScan
     * registered.
     */
    private val scanCallback = BluetoothAdapter.LeScanCallback { device, _, scanRecord ->
        // Service UUIDs are not read from the raw record, so none are passed on.
        val scanResult = buildScanResult(device, findManufacturerData(scanRecord), null)
        getCallback()!!.onBeaconScanned(scanResult)
    }

    override fun disable() {
        try {
            adapter.stopLeScan(scanCallback)
        }
        catch(e: Exception) {
            Logger.error(TAG, "stopLeScan() failed: " + e.message, e)
        }
    }

    override fun startScan(callback: BluetoothScanCallback): Boolean {
        setCallback(callback)
        return try {
            adapter.startLeScan(scanCallback)
        }
        catch(e: Exception) {
            Logger.error(TAG, "startLeScan() failed: " + e.message, e)
            false
        }
    }

    /**
     * The data of the record's manufacturer-specific entry (type 0xFF) for Apple's id 0x004c,
     * without the id, or null. The record is a run of entries: a length byte, then that many bytes,
     * the first of them the type.
     */
    private fun findManufacturerData(scanRecord: ByteArray?): ByteArray? {
        var index = 0
        while (scanRecord != null && index < scanRecord.size) {
            val length = scanRecord[index].toInt() and 0xFF
            if (length == 0 || index + length >= scanRecord.size)
                return null
            val type = scanRecord[index + 1].toInt() and 0xFF
            if (type == 0xFF && length >= 3) {
                // the manufacturer id is little-endian
                val manufacturerId = (scanRecord[index + 2].toInt() and 0xFF) or ((scanRecord[index + 3].toInt() and 0xFF) shl 8)
                if (manufacturerId == 0x004c)
                    return scanRecord.copyOfRange(index + 4, index + length + 1)
            }
            index += length + 1
        }
        return null
    }

    companion object {
        private const val TAG = "BluetoothOSServiceLegacy"
    }
}
