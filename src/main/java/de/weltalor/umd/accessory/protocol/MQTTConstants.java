package de.weltalor.umd.accessory.protocol;

/**
 * Constants of the sensor protocol. A frame is MQTT-like: one header byte (message type in the
 * upper four bits, then dup, two QoS bits and retain), the payload length as MQTT's remaining
 * length (seven bits a byte, low group first, high bit set while more follow), then the payload.
 */
public final class MQTTConstants {

    public enum QoS {
        LOW
    }

    public enum MessageType {
        CONNECT(1),
        CONNACK(2),
        PUBLISH(3),
        PUBACK(4),
        PING(12);

        private final int code;

        MessageType(final int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns null for a code no type has.
         */
        public static MessageType fromCode(final int code) {
            for (final MessageType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The first payload byte of a PUBLISH: what it carries. STATE and FLASH_RESULT come from the
     * sensor, the others from the app.
     */
    public enum Topic {
        STATE(1),
        FLASH_RESULT(2),
        COMMAND(16),
        LICENSE_PLATE(17),
        GUEST_USER_DELETE(18),
        BLINK_CODE(19);

        private final int code;

        Topic(final int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    private MQTTConstants() {
    }
}
