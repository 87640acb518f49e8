package bluetooth;

import app.bluetooth.BluetoothScanService;
import app.bluetooth.BluetoothScanServiceImpl;
import app.bluetooth.BeaconScanResult;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

/**
 * Runs scan rounds for the scan thread. A round ends at the first beacon that is a stored sensor,
 * or a new sensor while an active account still waits for one, or when its duration is over or it
 * is stopped; the listener then gets the result, or null.
 */
public class ScanController implements BluetoothScanCallback {
    private final ScanListener listener;
    private final BluetoothScanService scanService = new BluetoothScanServiceImpl();
    private final Timer timer = new Timer("ScanController", true);
    private ScanConfig config;
    private TimerTask timeout;

    public ScanController(final ScanListener listener) {
        this.listener = listener;
    }

    public synchronized void startScan(final ScanConfig config) {
        this.config = config;
        this.timeout = new TimerTask() {
            @Override
            public void run() {
                finish(null);
            }
        };
        this.timer.schedule(this.timeout, config.duration);
        if (!this.scanService.startScan(this)) {
            finish(null);
        }
    }

    public void stopScan() {
        finish(null);
    }

    @Override
    public void onBeaconScanned(final BeaconScanResult result) {
        final ScanConfig round = this.config;
        if (round == null || !result.isComplete()) {
            return;
        }
        final String mac = result.getDevice().getAddress();
        if (round.sensorMap != null && round.sensorMap.containsKey(mac)) {
            finish(new SensorScanResult((Integer) round.sensorMap.get(mac), result.getDevice(), true));
        } else if (round.accountMap != null && round.accountMap.containsKey(round.systemId)) {
            finish(new SensorScanResult(round.systemId, result.getDevice(), false));
        }
    }

    /**
     * Ends the running round, if any; later calls for the same round do nothing.
     */
    private void finish(final SensorScanResult result) {
        synchronized (this) {
            if (this.config == null) {
                return;
            }
            this.config = null;
            this.timeout.cancel();
            this.scanService.stopScan();
        }
        Logger.debug("ScanController", "Scan round ended, sensor found: " + (result != null));
        this.listener.onScanComplete(result);
    }
}
