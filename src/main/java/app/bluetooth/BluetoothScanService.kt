package app.bluetooth

import android.bluetooth.BluetoothProfile
import android.content.Context
import bluetooth.BluetoothScanCallback

/**
 * Service for handling the Bluetooth communication.
 */
interface BluetoothScanService {

    /**
     * Starts scanning any nearby Bluetooth devices.
     *
     * @param callback callback for handling the discovered devices.
     * @return true if scan has been started successfully.
     */
    fun startScan(callback: BluetoothScanCallback): Boolean

    /**
     * Checks whether a Bluetooth scan is currently running.
     *
     * @return true if scanning is active.
     */
    fun isScanning(): Boolean

    /**
     * Stops a Bluetooth scan if one is running or there was one started.
     */
    fun stopScan()

    /**
     * Provides access to profile the proxy of the service for the provided Bluetooth profile.
     *
     * @param context current context.
     * @param listener listener to be invoked when the service becomes available or unavailable.
     * @param profile profile number for which the proxy is requested.
     * @return true if the profile proxy was successfully requested.
     */
    fun requestProfileProxy(context: Context, listener: BluetoothProfile.ServiceListener, profile: Int): Boolean

    /**
     * Checks whether the Bluetooth service is activated.
     *
     * @return true if the Bluetooth service is currently enabled.
     */
    fun isBluetoothEnabled(): Boolean

    /**
     * Checks whether Bluetooth is enabled, otherwise tries to enable it.
     *
     * @return true if Bluetooth is enabled or could be enabled.
     */
    fun isActive(): Boolean
}
