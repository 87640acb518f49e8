package response;

import java.nio.ByteBuffer;

import packets.ByteSerializable;

import protocol.PublishMessage;

/**
 * The app's PUBACK payload for a sensor's PUBLISH: the acknowledged publish's payload, so the
 * sensor knows which one was taken.
 */
public class PublishAck implements ByteSerializable {

    private final byte[] payload;

    private PublishAck(final byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int getSize() {
        return this.payload.length;
    }

    @Override
    public void writeTo(final ByteBuffer buffer) {
        buffer.put(this.payload);
    }

    public static class Builder {
        private final PublishMessage publishMessage;

        public Builder(final PublishMessage publishMessage) {
            this.publishMessage = publishMessage;
        }

        public PublishAck build() {
            return new PublishAck(this.publishMessage.getPayload());
        }
    }
}
