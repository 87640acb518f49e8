package packets;

import android.os.Bundle;

/**
 * The sensor's answer to a command, read from the PUBACK's bundle.
 */
public class PublishAckMessage {

    private final Bundle bundle;

    public PublishAckMessage(final Bundle bundle) {
        this.bundle = bundle;
    }

    public int getReturnCode() {
        return this.bundle.getInt("returnCode");
    }
}
