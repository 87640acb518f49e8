package bluetooth;

import java.util.Map;

/**
 * One scan round: its duration in ms, the sid of the active account still without a sensor, the
 * accounts without a sensor (sid to licence plate) and the stored sensors (MAC address to account
 * sid).
 */
public class ScanConfig {
    public final int duration;
    public final Integer systemId;
    public final Map<Integer, Object> accountMap;
    public final Map<String, Object> sensorMap;

    public ScanConfig(final int duration, final Integer systemId, final Map<Integer, Object> accountMap, final Map<String, Object> sensorMap) {
        this.duration = duration;
        this.systemId = systemId;
        this.accountMap = accountMap;
        this.sensorMap = sensorMap;
    }
}
