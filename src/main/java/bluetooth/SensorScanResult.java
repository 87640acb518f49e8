package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * The sensor a scan round found: the device, the sid of the account it belongs to or is to be
 * registered for, and whether it is a stored sensor.
 */
public class SensorScanResult {
    private final Integer accountId;
    private final BluetoothDevice device;
    private final boolean registered;

    public SensorScanResult(final Integer accountId, final BluetoothDevice device, final boolean registered) {
        this.accountId = accountId;
        this.device = device;
        this.registered = registered;
    }

    public Integer getAccountId() {
        return this.accountId;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public boolean isRegistered() {
        return this.registered;
    }
}
