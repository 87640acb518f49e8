package app.bluetooth

import android.bluetooth.BluetoothProfile
import android.content.Context
import bluetooth.BluetoothScanCallback

/**
 * Defines a class which interfaces the system Bluetooth-related actions for a variety of purposes.
 */
interface BluetoothOsService
{
    /**
     * Disables the service, i.e. turns it off.
     *
     * @see enable2
     */
    fun disable()

    /**
     * Checks whether this service is currently enabled or not
     *
     * @return `true` if the service is enabled, `false` if not
     */
    fun isEnabled2(): Boolean

    /**
     * Enables the service, i.e. turns it on or at least tries to.
     *
     * @see disable
     */
    fun enable2(): Boolean

    /**
     * Starts the bluetooth scan. Scan results will be emitted via the given [callback]
     *
     * @param callback The callback for the scan results
     */
    fun startScan2(callback: BluetoothScanCallback): Boolean

    // Returns false when the proxy cannot be requested; the proxy itself arrives later through the
    // listener.
    fun getProfileProxy2(context: Context, listener: BluetoothProfile.ServiceListener, profile: Int): Boolean
}
