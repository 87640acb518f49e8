package packets;

import de.weltalor.umd.accessory.protocol.MQTTConstants;
import de.weltalor.umd.accessory.protocol.messages.PublishType;

/**
 * A setup command: the COMMAND topic, then the command's code.
 */
public class PublishCommand extends TopicPayload {

    public PublishCommand(final PublishType type) {
        super(MQTTConstants.Topic.COMMAND, new byte[] {(byte) type.getCode()});
    }
}
