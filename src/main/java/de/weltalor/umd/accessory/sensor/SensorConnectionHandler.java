package de.weltalor.umd.accessory.sensor;

/**
 * Interface for the handler of the accessory communications
 */
public interface SensorConnectionHandler {

    /**
     * Also called by the flash timeout watch to force a teardown.
     */
    void onForcedDisconnect();

    void onAccessoryConnected(AccessoryConnection connection, boolean healthCheck);

    AccessoryInteractionPrepare getInteractionPrepare();

    void disconnect();
}
