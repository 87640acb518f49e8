/*
 * Builds a Bundle holding a ScanDelayRequest under one fixed key, with the delay picked by the
 * scan delay type. The constructor is private, so toBundle is the only way shown to create one.
 */
package app.bluetooth.delay

import android.os.Bundle
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType
import java.io.Serializable

class ScanDelayRequest private constructor(val delay: Int, val delayType: BluetoothScanDelayType) :
    Serializable {

    companion object Factory {
        private const val PARAM_NAME = "scanDelayRequest"

        fun toBundle(type: BluetoothScanDelayType): Bundle {
            val bundle = Bundle()
            // PARALLEL_RUNNING_APPLICATION gets 5 * 60 * 1000 = 300000, FIRST_GUEST_CONNECT_DENIED
            // 10000 and INVALID_SENSOR_RETURN_CODE 15000. Any other type takes the else branch and
            // returns an empty Bundle, so readers must handle a missing key.
            when (type) {
                BluetoothScanDelayType.PARALLEL_RUNNING_APPLICATION -> bundle.putSerializable(
                    ScanDelayRequest.PARAM_NAME,
                    ScanDelayRequest(5 * 60 * 1000, type)
                )
                BluetoothScanDelayType.FIRST_GUEST_CONNECT_DENIED -> bundle.putSerializable(
                    ScanDelayRequest.PARAM_NAME,
                    ScanDelayRequest(10 * 1000, type)
                )
                BluetoothScanDelayType.INVALID_SENSOR_RETURN_CODE -> bundle.putSerializable(
                    ScanDelayRequest.PARAM_NAME,
                    ScanDelayRequest(15 * 1000, type)
                )
                else -> {}
            }
            return bundle
        }
    }
}
