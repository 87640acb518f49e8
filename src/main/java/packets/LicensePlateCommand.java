package packets;

import de.weltalor.umd.accessory.protocol.MQTTConstants;

import java.nio.charset.StandardCharsets;

/**
 * Sets the licence plate on the sensor: the LICENSE_PLATE topic, then the plate in UTF-8.
 */
public class LicensePlateCommand extends TopicPayload {

    public LicensePlateCommand(final String licensePlate) {
        super(MQTTConstants.Topic.LICENSE_PLATE, licensePlate.getBytes(StandardCharsets.UTF_8));
    }
}
