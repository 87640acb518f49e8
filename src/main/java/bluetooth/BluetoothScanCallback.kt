package bluetooth

import app.bluetooth.BeaconScanResult

/**
 * Receives the results of a Bluetooth scan, one call per advertisement seen.
 */
interface BluetoothScanCallback {
    fun onBeaconScanned(result: BeaconScanResult)
}
