package de.weltalor.umd.layer.services.core.bluetooth.scan.delay

/**
 * Why the next sensor scan waits: ScanDelayRequest picks the delay per type.
 */
enum class BluetoothScanDelayType(val value: Int) {
    PARALLEL_RUNNING_APPLICATION(0),
    FIRST_GUEST_CONNECT_DENIED(1),
    INVALID_SENSOR_RETURN_CODE(2);
}
