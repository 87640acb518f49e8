package de.weltalor.umd.accessory.protocol.messages;

/**
 * The commands a PublishCommand carries; the code is the byte after the COMMAND topic.
 */
public enum PublishType {
    DELETE_ALL_GUEST_USER(1),
    RESET_UMS(2),
    FLASH_UMS(3);

    private final int code;

    PublishType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
