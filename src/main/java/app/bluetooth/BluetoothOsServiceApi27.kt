package app.bluetooth

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * bluetooth implementation based on API 27: from Android 8.1 on, a scan without filters gets no
 * results while the screen is off, so the scan is filtered to iBeacon advertisements (Apple's
 * manufacturer id 0x004c, data starting with 0x02 0x15), the only ones whose data is used.
 */
@RequiresApi(Build.VERSION_CODES.O_MR1)
class BluetoothOsServiceApi27 : BluetoothScanApi21() {

    override fun startLeScan(scanCallback: ScanCallback) {
        val filter = ScanFilter.Builder().setManufacturerData(0x004c, byteArrayOf(0x02, 0x15)).build()
        adapter.bluetoothLeScanner.startScan(listOf(filter), ScanSettings.Builder().build(), scanCallback)
    }
}
