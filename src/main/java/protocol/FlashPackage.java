package protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import packets.ByteSerializable;

/**
 * One block of a firmware flash, sent without a frame: the block's label in ASCII, then the data.
 */
public class FlashPackage implements ByteSerializable {

    private final byte[] label;
    private final byte[] data;

    public FlashPackage(final String label, final byte[] data) {
        this.label = label.getBytes(StandardCharsets.US_ASCII);
        this.data = data;
    }

    @Override
    public int getSize() {
        return this.label.length + this.data.length;
    }

    @Override
    public void writeTo(final ByteBuffer buffer) {
        buffer.put(this.label);
        buffer.put(this.data);
    }
}
