package worker;

import android.content.Context;

import de.weltalor.umd.accessory.protocol.MQTTConstants;
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager;
import de.weltalor.umd.util.EventActivation;
import de.weltalor.umd.util.EventType;
import de.weltalor.umd.vo.EmergencyEventDataVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import protocol.PublishMessage;

import response.PublishAck;

import app.phone.EmergencyCallSchedule;

/**
 * Collects the acks of the sensor's crash publishes that arrive within its delay. When it fires, it
 * sends them all and starts the sensor's emergency: the event is recorded and the emergency call
 * scheduled, as the emergency button does, but started automatically.
 */
public class PublishTimeoutTask extends TimerTask {
    private final WeakReference contextReference;
    private final List<PublishAck> acks = new ArrayList<>();
    private volatile boolean done = false;

    public PublishTimeoutTask(final WeakReference contextReference, final PublishAck ack) {
        this.contextReference = contextReference;
        this.acks.add(ack);
    }

    public synchronized void add(final PublishAck ack) {
        this.acks.add(ack);
    }

    public boolean isDone() {
        return this.done;
    }

    @Override
    public void run() {
        synchronized (this) {
            for (final PublishAck ack : this.acks) {
                AccessoryCommunicationManager.getInstance().send(new PublishMessage.PublishMessageBuilder(
                        false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBACK).setPayload(ack).build().toBytes());
            }
            this.done = true;
        }
        final Context context = (Context) this.contextReference.get();
        if (context != null) {
            final EmergencyCallSchedule schedule = EmergencyCallSchedule.get();
            schedule.schedule(new EmergencyEventDataVO.Builder().withActivation(EventActivation.AUTOMATIC)
                    .withType(EventType.EMERGENCY).build(), context);
            schedule.scheduleCall(EventActivation.AUTOMATIC, EventType.EMERGENCY, context);
        }
    }
}
