package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import bluetooth.BluetoothScanCallback
import logging.Logger

/**
 * Defines a class which interfaces the system Bluetooth-related actions for a variety of purposes.
 * Derived classes are responsible for the actual implementation of the operations related to
 * running the Bluetooth service, while this class is responsible for the housekeeping
 * (like storing the callback).
 */
abstract class AbstractBluetoothOsService : BluetoothOsService
{
    /**
     * The callback for scan results
     */
    private var callback: BluetoothScanCallback? = null

    /**
     * The default adapter as it was when this instance was created
     */
    private var defaultAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * The current default adapter
     */
    val adapter: BluetoothAdapter
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * {@inheritDoc}
     */
    override fun isEnabled(): Boolean
    {
        return try
        {
            // Counts TURNING_ON as enabled, so this may report true before the adapter is usable.
            val state = state
            var isEnabled = state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_ON
            // Falls back to adapter.isEnabled, which also covers a failed state read
            // (Int.MIN_VALUE).
            if (!isEnabled)
            {
                isEnabled = adapter.isEnabled
            }
            isEnabled
        }
        catch (exception: Exception)
        {
            // Any failure, such as a SecurityException, is reported as disabled instead of being
            // thrown.
            Logger.error(TAG, exception.message, exception)
            false
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun enable(): Boolean
    {
        return try
        {
            // True only means the request was accepted; the adapter turns on asynchronously.
            adapter.enable()
        }
        catch (exception: Exception)
        {
            Logger.error(TAG, exception.message, exception)
            false
        }
    }

    /**
     * Builds a ScanResult from the specified data
     *
     * @param bluetoothDevice          The bluetooth device to build it from
     * @param manufacturerSpecificData The manufacturer data to build it from
     * @param serviceUuids             The service UUIDs to build it from
     *
     * @return The built [BeaconScanResult]
     */
    protected fun buildScanResult(
        bluetoothDevice: BluetoothDevice,
        manufacturerSpecificData: ByteArray?,
        serviceUuids: MutableList<Any?>?): BeaconScanResult
    {
        // Data that is missing, too short or not iBeacon gives a result whose major and minor are
        // null.
        val beaconData = IBeaconData.parse(manufacturerSpecificData)
        if (beaconData.isValid)
        {
            // For a valid iBeacon, the beacon UUID replaces any advertised service UUIDs; a null
            // list stays null and the UUID is dropped.
            serviceUuids?.clear()
            serviceUuids?.add(beaconData.uuid)
        }
        // Major and minor stay null unless parsing succeeded, so isComplete is then false.
        return BeaconScanResult(bluetoothDevice, serviceUuids, beaconData.major, beaconData.minor)
    }

    /**
     * {@inheritDoc}
     */
    override fun getProfileProxy(context: Context, listener: BluetoothProfile.ServiceListener, profile: Int): Boolean
    {
        return try
        {
            adapter.getProfileProxy(context, listener, profile)
        }
        catch (e: Exception)
        {
            // A failure reports false, the same as a rejected proxy request.
            Logger.error(TAG, e.message, e)
            false
        }
    }

    /**
     * Sets the callback for bluetooth results of scans
     *
     * @param callback The callback to set, or `null` to remove the current callback
     */
    protected fun setCallback(callback: BluetoothScanCallback?)
    {
        // Replaces any previous callback; only one callback is held at a time.
        this.callback = callback
    }

    /**
     * Gets the current state of the Bluetooth adapter
     *
     * @return The state according to [BluetoothAdapter]
     */
    open val state: Int
        get()
        {
            return try
            {
                adapter.state
            }
            catch (exception: Exception)
            {
                Logger.error(TAG, exception.message, exception)
                // Int.MIN_VALUE matches no BluetoothAdapter state, so it marks a failed read.
                Int.MIN_VALUE
            }
        }

    /**
     * Gets the current callback, if any
     *
     * @return The callback
     */
    protected fun getCallback(): BluetoothScanCallback?
    {
        return callback
    }

    /**
     * The companion object of the [AbstractBluetoothOsService].
     * Defines the logger tag.
     *
     */
    companion object
    {
        /**
         * The logger tag
         */
        private const val TAG = "AbstractBluetoothOSService"
    }
}
