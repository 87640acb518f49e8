package app.bluetooth

import android.bluetooth.BluetoothDevice
import util.ByteUtils
import java.util.Locale

/**
 * Defines a class which holds information about Beacons, namely iBeacons.
 * This class is mainly used by the [BluetoothOsService]
 */
class BeaconScanResult(
    /**
     * The base device which was discovered
     */
    val device: BluetoothDevice,
    /**
     * The service UUIDs which may have been specified, if any
     */
    val serviceUuids: MutableList<Any?>?,
    /**
     * The major part of the beacon address
     */
    var major: Int?,
    /**
     * The minor part of the beacon address
     */
    var minor: Int?)
{
    /**
     * Gets the key of this beacon scan result
     *
     * @return The key
     */
    val key: String
        get()
        {
            // Throws NullPointerException if major or minor is null; check isComplete first.
            val majorBytes = ByteUtils.intToBytes(
                major!!
            )
            val minorBytes = ByteUtils.intToBytes(
                minor!!
            )
            // The key is the major hex followed by the minor hex, lower-cased so that equal values
            // give equal keys.
            return (ByteUtils.bytesToHex(majorBytes)
                    + ByteUtils.bytesToHex(minorBytes)).lowercase(Locale.getDefault())
        }
    /**
     * Checks whether this scan result is complete, i.e. all data is available
     *
     * @return `true` if this result is complete, `false` if not
     */
    val isComplete: Boolean
        get()
        {
            return major != null && minor != null
        }

    /**
     * Checks whether this result is all zero - which means that both major and minor are zero!
     *
     * @return `true` when both major and minor are zero
     */
    val isAllZero: Boolean
        get()
        {
            // An incomplete result is never all-zero, even when one of its values is 0.
            return isComplete && major == 0 && minor == 0
        }
}
