package packets;

import de.weltalor.umd.accessory.protocol.MQTTConstants;

import java.nio.ByteBuffer;

/**
 * The payload of a PUBLISH the app sends: the topic byte, then the topic's data.
 */
public abstract class TopicPayload implements ByteSerializable {

    private final MQTTConstants.Topic topic;
    private final byte[] data;

    protected TopicPayload(final MQTTConstants.Topic topic, final byte[] data) {
        this.topic = topic;
        this.data = data;
    }

    @Override
    public int getSize() {
        return 1 + this.data.length;
    }

    @Override
    public void writeTo(final ByteBuffer buffer) {
        buffer.put((byte) this.topic.getCode());
        buffer.put(this.data);
    }
}
