/*
 * Consumes byte chunks from the receive queue as a worker thread and turns them into state-machine
 * events. Each chunk is first posted raw, then parsed as a series of publish messages from an
 * offset, dispatching connect acks, publishes, publish acks and pings; a two-byte chunk in flash
 * mode is passed on as a flash reply instead. When parsing fails, further queued chunks are
 * appended and parsing retried. Acks for state publishes are collected in a timer task that runs
 * after 3000 ms, and a 30-second idle wait can trigger a keep-alive.
 */
package de.weltalor.umd.accessory.sensor;

import android.content.Context;
import android.os.Bundle;

import de.weltalor.umd.accessory.sensor.AccessoryInteractionPrepare.SensorConnectMode;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;

import device.SensorUtils;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.Timer;

import packets.PingMessage;

import protocol.PublishMessage;

import response.PublishAck;

import environment.EnvironmentStateHolder;
import environment.EnvironmentStateMachine;

import logging.Logger;

import worker.AccessoryProcess;
import worker.KeepAlive;
import worker.PublishTimeoutTask;

public class AccessoryDataProcess extends AccessoryProcess {

    /**
     * Keep-alive sender used both for ping replies and for idle triggering; onIdle compares its
     * timestamp with the start of the wait.
     */
    private final KeepAlive keepAlive;
    /**
     * Current ack timeout task; null or done means no task is open, so the next state publish
     * starts a new one.
     */
    private PublishTimeoutTask timeoutTask;

    AccessoryDataProcess(final WeakReference contextReference,
                         final SensorConnectionHandler handler,
                         final AccessoryConnection accessory,
                         final Queue queue) {
        // Uses the process-wide state machine as the state holder.
        this(contextReference, handler, accessory, queue, EnvironmentStateMachine.getInstance());
    }

    private AccessoryDataProcess(final WeakReference contextReference,
                                 final SensorConnectionHandler handler,
                                 final AccessoryConnection accessory,
                                 final Queue queue,
                                 final EnvironmentStateHolder stateHolder) {
        super(contextReference, handler, accessory, queue, stateHolder);
        this.keepAlive = new KeepAlive(contextReference);
    }

    private void handlePing(final PublishMessage message) {
        // Pings are answered and the watchdog event posted only while no ack timeout task is
        // pending.
        if (this.timeoutTask == null || this.timeoutTask.isDone()) {
            this.keepAlive.send(new PingMessage(message.getBundle()));
            getStateHolder().postEvent(this.getContextReference() != null ? (Context) this.getContextReference().get() : null, EnvironmentStateEvent.WATCHDOG_TRIGGER);
        }
    }

    private void sendFlashResponse(final WeakReference context, final byte[] flashResponse) {
        final Bundle bundle = new Bundle();
        bundle.putByteArray("SensorFlashResponse", flashResponse);
        getStateHolder().postEvent((Context) context.get(), bundle, EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_PACKAGE);
    }

    private void sendResponse(final byte[] response) {
        final Bundle bundle = new Bundle();
        bundle.putByteArray("SensorResponse", response);
        getStateHolder().postEvent((Context) getContextReference().get(), bundle, EnvironmentStateEvent.SENSOR_MESSAGE);
    }

    /**
     * Haengt das Ack an eine laufende Timeout-Task an oder startet eine neue,
     * solange der aktuelle Benutzer aktiv ist.
     */
    private void handlePublishState(final WeakReference host, final PublishMessage publishMessage) {

        final PublishAck ack = new PublishAck.Builder(publishMessage).build();

        if (this.timeoutTask == null || this.timeoutTask.isDone()) {
            // If the current user is not active, no task is started and the ack is not kept.
            if (EnvironmentStateEvent.isSet(getStateHolder().getState(),
                    EnvironmentStateEvent.CURRENT_USER_IS_ACTIVE)) {
                startTimeoutTask(host, ack);
            }
        } else {
            queueResponse(ack);
        }
    }

    @Override
    protected void onIdle() throws InterruptedException {
        synchronized (this) {
            final long start = System.currentTimeMillis();
            // The keep-alive triggers only if the full 30000 ms passed and its timestamp is not
            // after the wait's start; a wait from t=0 that returns at t=30000 with timestamp 0
            // triggers, one woken at t=10000 does not.
            wait(30000);
            final long stop = System.currentTimeMillis();
            if (stop - start >= 30000 && this.keepAlive.getTimestamp() <= start) {
                this.keepAlive.trigger();
            }
        }
    }

    @Override
    protected void process(byte[] data) throws InterruptedException {
        SensorUtils.logBytes("AccessoryDataProcess: received", data);
        // The whole chunk is posted raw before any parsing, so listeners get it even if parsing
        // later fails.
        sendResponse(data);
        // pivot is the parse offset; the loop repeats only while it is positive, so a null message
        // or a next offset of 0 ends it.
        int pivot = 0;
        do {
            try {
                if (data.length > pivot) {
                    PublishMessage message = null;
                    // Read on every round; it is null when there is no handler or no
                    // interaction-prepare object.
                    final SensorConnectMode connectMode = getHandler() != null && getHandler().getInteractionPrepare() != null ? getHandler().getInteractionPrepare().getSensorConnectMode() : null;
                    // A chunk of exactly two bytes in SETUP_SENSOR_FLASH mode is forwarded as a
                    // flash reply instead of being parsed.
                    if (data.length == 2
                            && SensorConnectMode.SETUP_SENSOR_FLASH == connectMode) {
                        sendFlashResponse(getContextReference(), data);
                    } else {
                        message = new PublishMessage.PublishMessageBuilder(data, pivot).build();
                        if (message != null) {
                            switch (message.getType()) {
                                case CONNACK:
                                    this.handleConnectAck(getContextReference(), message);
                                    break;
                                case PUBLISH:
                                    this.handlePublish(getContextReference(), message, data);
                                    break;
                                case PUBACK:
                                    this.handlePublishAck(getContextReference(), message);
                                    break;
                                case PING:
                                    this.handlePing(message);
                                    break;
                                default:
                                    break;
                            }
                        }
                        pivot = message != null ? message.getNextOffset() : 0;
                    }
                }
            } catch (Exception e) {
                // On a parse failure, refreshData tries to extend the data with one more queued
                // chunk.
                byte[] newData = this.refreshData(data); // refresh again
                if (newData == null) {  // no more data available!
                    // With nothing more queued, the offset steps by one to resync; a 4-byte chunk
                    // that keeps failing is retried from offsets 1, 2 and 3, then the error is
                    // logged and pivot reset to 0 ends the loop.
                    if (data == null || (pivot += 1) >= data.length) {
                        Logger.error("AccessoryDataProcess", e.getMessage(), e);
                        pivot = 0;
                    }
                } else {
                    // At offset 0 the longer data goes to a recursive process call, and continue
                    // then ends this loop because pivot is 0; at a later offset parsing resumes at
                    // the same offset on the longer data.
                    if (pivot == 0) {
                        process(newData);
                    }
                    data = newData;
                    continue;
                }
            }
        } while (pivot > 0);
    } // process()

    protected void handleConnectAck(final WeakReference host, final PublishMessage message) {
        final Context context = host != null ? (Context) host.get() : null;
        // The parsed bundle is posted as SENSOR_CONNECTION_ACK only when both message and context
        // exist.
        if (message != null && context != null) {
            getStateHolder().postEvent(context, message.getBundle(), EnvironmentStateEvent.SENSOR_CONNECTION_ACK);
        }
    }

    protected void handlePublish(final WeakReference host, final PublishMessage publishMessage, final byte[] data) {
        // State publishes need both a state and a crashIndex entry; a flashResultState key
        // forwards the whole raw chunk, not just this message, as a firmware update package.
        if (publishMessage.getBundle().get("state") != null
                && publishMessage.getBundle().get("crashIndex") != null) {
            handlePublishState(host, publishMessage);
        } else if (publishMessage.getBundle().containsKey("flashResultState")) {
            final Bundle bundle = new Bundle();
            bundle.putByteArray("SensorFlashResponse", data);
            getStateHolder().postEvent((Context) host.get(), bundle, EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_PACKAGE);
        } else {
            Logger.warn("AccessoryDataProcess",
                    String.format("Received an unexpected publish message: {%s}", publishMessage.toString()));
        }
    }

    protected void startTimeoutTask(final WeakReference host, final PublishAck ack) {
        this.timeoutTask = new PublishTimeoutTask(host, ack);
        // Each task gets its own Timer and runs once after 3000 ms.
        new Timer().schedule(this.timeoutTask, 3000L);
    }

    protected void queueResponse(final PublishAck ack) {
        // Called only while a task exists and is not done, as handlePublishState checks.
        this.timeoutTask.add(ack);
    }

    protected void handlePublishAck(final WeakReference host, final PublishMessage publishMessage) {
        getStateHolder().postEvent((Context) host.get(), publishMessage.getBundle(), EnvironmentStateEvent.SENSOR_PUBLISH_ACK);
    }

   /**
    * Makes up to five attempts to poll one more chunk and returns the data with it appended,
    * waiting 100 ms after each empty poll; 3 bytes plus a polled 4 give 7. Null data, or nothing
    * arriving within about 500 ms, returns null. Interrupts are rethrown so the worker can end.
    */
   protected byte[] refreshData(byte[] data) throws InterruptedException {
        byte[] result = null;
        int attempts = 5;
        if (data != null) {
            while (attempts-- > 0 && result == null) {
                try {
                    final byte[] added = (byte[]) getQueue().poll();
                    if (added != null) {
                        result = new byte[data.length + added.length];
                        System.arraycopy(data, 0, result, 0, data.length);
                        System.arraycopy(added, 0, result, data.length, added.length);
                    } else {
                        synchronized(this) {
                            wait(100);
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.debug("AccessoryDataProcess", "refreshData(): interrupted");
                    throw e;
                } catch (Exception e) {
                    Logger.error("AccessoryDataProcess", e.getMessage(), e);
                }
            }
        }
        return result;
    }
} // class
