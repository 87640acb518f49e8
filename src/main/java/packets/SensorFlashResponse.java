package packets;

import java.nio.charset.StandardCharsets;

/**
 * The sensor's two-byte answer to a flash block: the block's label echoed, two ASCII digits.
 */
public class SensorFlashResponse {

    private final byte[] data;

    public SensorFlashResponse(final byte[] data) {
        this.data = data;
    }

    public int getMessageNumber() {
        return Integer.parseInt(new String(this.data, StandardCharsets.US_ASCII));
    }
}
