package packets;

import de.weltalor.umd.accessory.protocol.MQTTConstants;

import java.nio.charset.StandardCharsets;

/**
 * Deletes one guest on the sensor: the GUEST_USER_DELETE topic, then the guest's user name in
 * UTF-8.
 */
public class GuestUserDeleteMessage extends TopicPayload {

    public GuestUserDeleteMessage(final String userName) {
        super(MQTTConstants.Topic.GUEST_USER_DELETE, userName.getBytes(StandardCharsets.UTF_8));
    }
}
