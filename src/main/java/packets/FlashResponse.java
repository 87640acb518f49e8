package packets;

import android.os.Bundle;

/**
 * The sensor's PUBACK to FLASH_UMS, read in flash mode: the return code byte as an unsigned status
 * code, and the name of the firmware file to send.
 */
public class FlashResponse {

    private final Bundle bundle;

    public FlashResponse(final Bundle bundle) {
        this.bundle = bundle;
    }

    public int getStatusCode() {
        return this.bundle.getInt("returnCode") & 0xFF;
    }

    public String getFileName() {
        return this.bundle.getString("fileName");
    }
}
