package bluetooth;

/**
 * Receives the end of a scan round started by ScanController.
 */
public interface ScanListener {

    /**
     * Called once per round; the result is null when no sensor to connect was found.
     */
    void onScanComplete(SensorScanResult result);
}
