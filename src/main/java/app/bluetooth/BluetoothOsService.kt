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
     * @see enable
     */
    fun disable()

    /**
     * Checks whether this service is currently enabled or not
     *
     * @return `true` if the service is enabled, `false` if not
     */
    fun isEnabled(): Boolean

    /**
     * Enables the service, i.e. turns it on or at least tries to.
     *
     * @see disable
     */
    fun enable(): Boolean

    /**
     * Starts the bluetooth scan. Scan results will be emitted via the given [callback]
     *
     * @param callback The callback for the scan results
     */
    fun startScan(callback: BluetoothScanCallback): Boolean

    // Returns false when the proxy cannot be requested; the proxy itself arrives later through the
    // listener.
    fun getProfileProxy(context: Context, listener: BluetoothProfile.ServiceListener, profile: Int): Boolean
}
