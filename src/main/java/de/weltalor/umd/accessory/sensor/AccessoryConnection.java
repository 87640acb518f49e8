/*
 * Defines the link to one sensor: blocking reads, writes, closing, identity, and a listener told
 * about disconnects.
 */
package de.weltalor.umd.accessory.sensor;

public interface AccessoryConnection {

    /**
     * Listener to handle disconnect events.
     */

    interface DisconnectListener {
        void onDisconnected();
    }

    byte[] read() throws InterruptedException;

    boolean write(byte[] data);

    void close();

    String getName();

    String getMacAddress();

    void setListener(final DisconnectListener listener);
}
