package de.weltalor.umd.accessory.protocol.messages;

import android.os.Bundle;

import de.weltalor.umd.accessory.protocol.MQTTConstants;

import packets.TopicPayload;

/**
 * Asks the sensor to show a blink code: the BLINK_CODE topic, then the code from the bundle's
 * "blinkCode".
 */
public class ShowBlinkCodeMessage extends TopicPayload {

    public enum BlinkCode {
        SEQUENCE_0(0),
        SEQUENCE_1(1);

        private final int value;

        BlinkCode(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public ShowBlinkCodeMessage(final Bundle message) {
        super(MQTTConstants.Topic.BLINK_CODE, new byte[] {(byte) message.getInt("blinkCode")});
    }
}
