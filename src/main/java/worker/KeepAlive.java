package worker;

import android.content.Context;

import de.weltalor.umd.accessory.protocol.MQTTConstants;
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;

import environment.EnvironmentStateMachine;

import java.lang.ref.WeakReference;

import packets.PingMessage;

import protocol.PublishMessage;

/**
 * Keeps the sensor link alive: answers the sensor's pings and, when the link was idle, asks for
 * the app's own watchdog ping.
 */
public class KeepAlive {
    private final WeakReference contextReference;
    private volatile long timestamp = System.currentTimeMillis();

    public KeepAlive(final WeakReference contextReference) {
        this.contextReference = contextReference;
    }

    /**
     * Sends the ping through the session's send worker.
     */
    public void send(final PingMessage ping) {
        this.timestamp = System.currentTimeMillis();
        AccessoryCommunicationManager.getInstance().send(new PublishMessage.PublishMessageBuilder(
                false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PING).setPayload(ping).build().toBytes());
    }

    /**
     * The time of the last ping sent, or of this object's creation.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void trigger() {
        final Context context = (Context) this.contextReference.get();
        if (context != null) {
            EnvironmentStateMachine.getInstance().postEvent(context, EnvironmentStateEvent.WATCHDOG_TRIGGER);
        }
    }
}
