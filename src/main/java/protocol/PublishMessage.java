package protocol;

import android.os.Bundle;

import de.weltalor.umd.accessory.protocol.MQTTConstants;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import packets.ByteSerializable;

/**
 * One frame of the sensor protocol (see MQTTConstants). The payload is read into a Bundle by
 * message type:
 * CONNACK: seven signed bytes returnCode, uptime, speed, mainVersion, minorVersion,
 * licensePlateState, licensePlateResult;
 * PUBACK: signed byte returnCode, then optionally the ASCII fileName;
 * PUBLISH: topic byte, then for STATE the bytes state and crashIndex, for FLASH_RESULT the
 * unsigned byte flashResultState;
 * PING: empty.
 */
public class PublishMessage {

    private final int header;
    private final MQTTConstants.MessageType type;
    private final byte[] payload;
    private final int nextOffset;

    private PublishMessage(final int header, final MQTTConstants.MessageType type, final byte[] payload, final int nextOffset) {
        this.header = header;
        this.type = type;
        this.payload = payload;
        this.nextOffset = nextOffset;
    }

    public MQTTConstants.MessageType getType() {
        return this.type;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * The offset of the next frame in the parsed chunk, or 0 when this frame ends it.
     */
    public int getNextOffset() {
        return this.nextOffset;
    }

    public Bundle getBundle() {
        final Bundle bundle = new Bundle();
        switch (this.type) {
            case CONNACK:
                final String[] keys = {"returnCode", "uptime", "speed", "mainVersion", "minorVersion", "licensePlateState", "licensePlateResult"};
                for (int i = 0; i < keys.length && i < this.payload.length; i++) {
                    bundle.putInt(keys[i], this.payload[i]);
                }
                break;
            case PUBACK:
                bundle.putInt("returnCode", this.payload[0]);
                if (this.payload.length > 1) {
                    bundle.putString("fileName", new String(this.payload, 1, this.payload.length - 1, StandardCharsets.US_ASCII));
                }
                break;
            case PUBLISH:
                if (this.payload[0] == MQTTConstants.Topic.STATE.getCode()) {
                    bundle.putInt("state", this.payload[1]);
                    bundle.putInt("crashIndex", this.payload[2]);
                } else if (this.payload[0] == MQTTConstants.Topic.FLASH_RESULT.getCode()) {
                    bundle.putInt("flashResultState", this.payload[1] & 0xFF);
                }
                break;
            default:
                break;
        }
        return bundle;
    }

    public byte[] toBytes() {
        final ByteBuffer buffer = ByteBuffer.allocate(5 + this.payload.length);
        buffer.put((byte) this.header);
        int length = this.payload.length;
        do {
            final int digit = length % 128;
            length /= 128;
            buffer.put((byte) (length > 0 ? digit | 0x80 : digit));
        } while (length > 0);
        buffer.put(this.payload);
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public static class PublishMessageBuilder {
        private byte[] data;
        private int offset;
        private int header;
        private MQTTConstants.MessageType type;
        private byte[] payload = new byte[0];

        /**
         * Reads the frame that starts at offset. A frame cut off by the chunk's end throws, so that
         * the caller can append the next chunk and try again.
         */
        public PublishMessageBuilder(final byte[] data, final int offset) {
            this.data = data;
            this.offset = offset;
        }

        public PublishMessageBuilder(final byte[] data) {
            this(data, 0);
        }

        public PublishMessageBuilder(final boolean dup, final MQTTConstants.QoS qos, final boolean retain, final MQTTConstants.MessageType type) {
            this.header = type.getCode() << 4 | (dup ? 0x08 : 0) | qos.ordinal() << 1 | (retain ? 0x01 : 0);
            this.type = type;
        }

        public PublishMessageBuilder setPayload(final ByteSerializable payload) {
            final ByteBuffer buffer = ByteBuffer.allocate(payload.getSize());
            payload.writeTo(buffer);
            this.payload = buffer.array();
            return this;
        }

        /**
         * Returns null for a frame of unknown type.
         */
        public PublishMessage build() {
            if (this.data == null) {
                return new PublishMessage(this.header, this.type, this.payload, 0);
            }
            final int frameHeader = this.data[this.offset] & 0xFF;
            int position = this.offset + 1;
            int length = 0;
            int shift = 0;
            int digit;
            do {
                if (position >= this.data.length) {
                    throw new IllegalArgumentException("Frame length cut off at " + position);
                }
                digit = this.data[position++] & 0xFF;
                length |= (digit & 0x7F) << shift;
                shift += 7;
            } while ((digit & 0x80) != 0);
            final int end = position + length;
            if (end > this.data.length) {
                throw new IllegalArgumentException("Frame of " + length + " bytes cut off at " + this.data.length);
            }
            final MQTTConstants.MessageType frameType = MQTTConstants.MessageType.fromCode(frameHeader >> 4);
            if (frameType == null) {
                return null;
            }
            return new PublishMessage(frameHeader, frameType, Arrays.copyOfRange(this.data, position, end), end < this.data.length ? end : 0);
        }
    }
}
