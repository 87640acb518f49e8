package packets;

import android.os.Bundle;

import java.nio.ByteBuffer;

/**
 * The empty payload of a PING, the app's own or its answer to the sensor's.
 */
public class PingMessage implements ByteSerializable {

    public PingMessage() {
    }

    /**
     * The answer to a received ping; a ping carries no data, so neither does the answer.
     */
    public PingMessage(final Bundle received) {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void writeTo(final ByteBuffer buffer) {
    }
}
