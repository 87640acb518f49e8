/*
 * Runs a Bluetooth LE scan through the adapter's bluetoothLeScanner and turns each scan result
 * into a beacon result for the stored BluetoothScanCallback. startScan stores the callback first
 * and then starts scanning with one shared ScanCallbackHandler, whose onScanResult reads the
 * stored callback back. disable stops the scan using that same handler instance. Subclasses can
 * override startLeScan to change how the scan is started.
 */
package app.bluetooth

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Build
import androidx.annotation.RequiresApi
import bluetooth.BluetoothScanCallback
import logging.Logger

/**
 * bluetooth implementation based on API 21
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class BluetoothScanApi21 : AbstractBluetoothOsService() {

    /**
     * This one instance is passed to both startScan and stopScan; Android matches a stop request
     * to the callback object that started the scan.
     */
    private val scanCallback = ScanCallbackHandler()

    /**
     * Any exception from stopScan is logged and swallowed, so disable never throws.
     */
    override fun disable() {
        try {
            adapter.bluetoothLeScanner.stopScan(scanCallback)
        }
        catch(e: Exception) {
            Logger.error("BluetoothOSServiceApi21", "stopScan() failed: " + e.message, e);
        }
    }

    /**
     * Returns false only if setCallback or startLeScan throws; the exception is logged, not
     * rethrown.
     */
    override fun startScan(callback: BluetoothScanCallback): Boolean {
        try {
            // store the callback
            setCallback(callback)
            // start the scanning
                startLeScan(scanCallback)
        }
        catch(e: Exception) {
            Logger.error("BluetoothOSServiceApi21", "startScan() failed: " + e.message, e);
            return false
        }

        return true
    }

    /**
     * Starts the LE scan without filters; BluetoothOsServiceApi27 adds them.
     */
    protected open fun startLeScan(scanCallback: ScanCallback) {
        adapter.bluetoothLeScanner.startScan(scanCallback)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private inner class ScanCallbackHandler : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {

            val scanRecord = result.scanRecord
            // Results without a scan record are dropped silently.
            if(scanRecord == null)
                return

            // 0x004c is the manufacturer id whose data is passed on
            var device = result.device
            var data = scanRecord.getManufacturerSpecificData(0x004c)
            // uuids stays null when the record lists no service UUIDs, and is passed on as null.
            var uuids = scanRecord.serviceUuids?.toMutableList<Any?>()

            var scanResult = buildScanResult(device, data, uuids)
            // The !! throws if no callback is stored, so results are expected only after startScan
            // has set one.
            getCallback()!!.onBeaconScanned(scanResult)
        }

        /**
         * A failed scan is only logged; startScan has already returned true by then, so the caller
         * is not told.
         */
        override fun onScanFailed(errorCode: Int) {
            Logger.warn("BluetoothOSServiceApi21", "onScanFailed: $errorCode")
        }
    }

    companion object {
    }
}
