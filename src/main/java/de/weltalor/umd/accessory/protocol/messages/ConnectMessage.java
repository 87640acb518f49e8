/*
 * Builds the CONNECT payload once. The builder collects six fields, and build turns them into a
 * JSON object and encodes its text as UTF-8. The message then only reports that byte count as its
 * size and copies the bytes into a buffer. Nothing is encoded again after build, so a later change
 * to the builder does not touch an earlier message.
 */
package de.weltalor.umd.accessory.protocol.messages;

import de.weltalor.umd.util.UserAccountType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import packets.ByteSerializable;

/**
 * The payload of a CONNECT: a JSON object in UTF-8 with the user, the connection mode, the
 * sensor's registration time, the company id, the account type and the session token.
 */
public class ConnectMessage implements ByteSerializable {

    public enum ConnectionMode {
        NORMAL,
        SETUP
    }

    private final byte[] json;

    private ConnectMessage(final byte[] json) {
        this.json = json;
    }

    @Override
    public int getSize() {
        // The size is the byte count, not the character count: a user name containing an ü takes
        // two bytes for that letter.
        return this.json.length;
    }

    @Override
    public void writeTo(final ByteBuffer buffer) {
        // Writes from the buffer's position, so the caller must leave getSize bytes free;
        // otherwise ByteBuffer.put throws a BufferOverflowException.
        buffer.put(this.json);
    }

    public static class ConnectMessageBuilder {
        private String userName;
        private ConnectionMode connectionMode;
        /**
         * A timestamp or company id that was never set goes out as 0.
         */
        private long timestamp;
        private int companyId;
        private UserAccountType accountType;
        private String sessionToken;

        public ConnectMessageBuilder setUserName(final String userName) {
            this.userName = userName;
            return this;
        }

        public ConnectMessageBuilder setConnectionMode(final ConnectionMode connectionMode) {
            this.connectionMode = connectionMode;
            return this;
        }

        public ConnectMessageBuilder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ConnectMessageBuilder setCompanyId(final int companyId) {
            this.companyId = companyId;
            return this;
        }

        public ConnectMessageBuilder setAccountType(final UserAccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public ConnectMessageBuilder setSessionToken(final String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public ConnectMessage build() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("userName", this.userName);
            // The connection mode and account type must be set before build, because name() on a
            // null enum throws a NullPointerException. A null user name or session token instead
            // leaves its key out, since org.json's put removes a key that is given null.
            json.put("connectionMode", this.connectionMode.name());
            json.put("timestamp", this.timestamp);
            json.put("companyId", this.companyId);
            json.put("accountType", this.accountType.name());
            json.put("sessionToken", this.sessionToken);
            return new ConnectMessage(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
