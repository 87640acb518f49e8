package packets;

import java.nio.ByteBuffer;

/**
 * Something that is sent to the sensor as bytes: a frame's payload, or a flash block as it is.
 */
public interface ByteSerializable {

    int getSize();

    void writeTo(ByteBuffer buffer);
}
