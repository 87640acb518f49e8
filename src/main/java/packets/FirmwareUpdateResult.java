package packets;

/**
 * The flash result the sensor publishes at the end: the FLASH_RESULT topic, then the unsigned
 * result code.
 */
public class FirmwareUpdateResult {

    private final byte[] payload;

    public FirmwareUpdateResult(final byte[] payload) {
        this.payload = payload;
    }

    public int getResultCode() {
        return this.payload[1] & 0xFF;
    }
}
