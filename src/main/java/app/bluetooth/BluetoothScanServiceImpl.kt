package app.bluetooth

import android.bluetooth.BluetoothProfile
import android.content.Context
import app.platform.Platform
import bluetooth.BluetoothScanCallback
import logging.Logger

/**
 * Service for handling the Bluetooth communication.
 */
class BluetoothScanServiceImpl : BluetoothScanService {

    /**
     * Tracks only this object's own start and stop calls. It is never read back from the scanner.
     */
    private var scanning: Boolean = false // Whether currently scanning
    private val scanner: BluetoothOsService = Platform.getBluetoothService()

    /**
     * Starts scanning any nearby Bluetooth devices.
     *
     * @param callback callback for handling the discovered devices.
     */
    override fun startScan(callback: BluetoothScanCallback): Boolean {
        // Scanning requires Bluetooth to be enabled; a running scan is stopped first
        val isStarted: Boolean = if (!isBluetoothEnabled()) {
            Logger.warn("BluetoothCoreService", "Unable to start scanning: Bluetooth is disabled")
            false
        } else {
            // A scan already flagged as running is stopped first, so each successful call starts a
            // fresh scan.
            if (isScanning()) {
                stopScan()
            }
            Logger.info("BluetoothCoreService", "Starting a new scan...");
            this.scanner.startScan(callback)
        }
        // Mirrors the scanner's startScan. It is false when Bluetooth is off and the scanner was
        // not called.
        setScanning(isStarted)
        return isScanning()
    }

    /**
     * Checks whether a Bluetooth scan is currently running.
     *
     * @return true if scanning is active.
     */
    override fun isScanning(): Boolean {
        return this.scanning
    }

    /**
     * Stops a Bluetooth scan if one is running or there was one started.
     */
    override fun stopScan() {
        // When Bluetooth is off, the scanner is not called and only a warning is logged.
        if (!isBluetoothEnabled()) {
            Logger.warn("BluetoothCoreService", "Unable to stop scanning: Bluetooth is already disabled")
        } else {
            Logger.info("BluetoothCoreService", "Stopping the current scan...")
            this.scanner.disable()
        }
        // The flag is cleared on both branches, even when nothing was stopped.
        setScanning(false)
    }

    /**
     * Provides access to profile the proxy of the service for the provided Bluetooth profile.
     *
     * @param context current context.
     * @param listener listener to be invoked when the service becomes available or unavailable.
     * @param profile profile number for which the proxy is requested.
     * @return true if the profile proxy was successfully requested.
     */
    override fun requestProfileProxy(context: Context, listener: BluetoothProfile.ServiceListener, profile: Int): Boolean {
        return this.scanner.getProfileProxy(context, listener, profile)
    }

    /**
     * Checks whether the Bluetooth service is activated.
     *
     * @return true if the Bluetooth service is currently enabled.
     */
    override fun isBluetoothEnabled(): Boolean {
        return this.scanner.isEnabled()
    }

    /**
     * Checks whether Bluetooth is enabled, otherwise tries to enable it.
     *
     * @return true if Bluetooth is enabled or could be enabled.
     */
    override fun isActive(): Boolean {
        // Short-circuits, so enable is only attempted when Bluetooth is reported off.
        return isBluetoothEnabled() || this.scanner.enable()
    }

    /**
     * Changes the flag whether service is currently scanning.
     */
    fun setScanning(newValue: Boolean) {
        this.scanning = newValue
    }
}
