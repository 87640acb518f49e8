/*
 * Wraps the CONNACK Bundle that PublishMessage fills and reads each field back by its key. The
 * constructor is private, so instances come only from SensorAckMessageBuilder.build.
 */
package packets;

import android.os.Bundle;

/**
 * The sensor's answer to a CONNECT, read from the CONNACK's bundle.
 */
public class SensorAckMessage {

    private final Bundle bundle;

    private SensorAckMessage(final Bundle bundle) {
        this.bundle = bundle;
    }

    public int getReturnCode() {
        // A key the Bundle lacks reads as 0, as happens when the CONNACK payload is shorter than
        // seven bytes.
        return this.bundle.getInt("returnCode");
    }

    public int getUptime() {
        return this.bundle.getInt("uptime");
    }

    public int getSpeed() {
        return this.bundle.getInt("speed");
    }

    public int getMainVersion() {
        return this.bundle.getInt("mainVersion");
    }

    public int getMinorVersion() {
        return this.bundle.getInt("minorVersion");
    }

    public int getLicensePlateState() {
        return this.bundle.getInt("licensePlateState");
    }

    public int getLicensePlateResult() {
        return this.bundle.getInt("licensePlateResult");
    }

    public static class SensorAckMessageBuilder {
        private final Bundle bundle;

        public SensorAckMessageBuilder(final Bundle bundle) {
            this.bundle = bundle;
        }

        public SensorAckMessage build() {
            // The builder passes on the Bundle it was given, without copying it.
            return new SensorAckMessage(this.bundle);
        }
    }
}
