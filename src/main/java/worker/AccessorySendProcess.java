/*
 * Sender thread of a sensor session: the base loop polls the queue, this class writes each chunk
 * and, when the queue is empty, waits on its own monitor.
 */
package worker;

import de.weltalor.umd.accessory.sensor.AccessoryConnection;

import java.lang.ref.WeakReference;
import java.util.Queue;

import environment.EnvironmentStateMachine;

import logging.Logger;

/**
 * Writes the queued byte chunks to the sensor, one write per chunk, in queue order.
 */
public class AccessorySendProcess extends AccessoryProcess {

    public AccessorySendProcess(final WeakReference context, final AccessoryConnection accessory, final Queue queue) {
        // No connection handler; the state holder is the state machine singleton.
        super(context, null, accessory, queue, EnvironmentStateMachine.getInstance());
    }

    @Override
    protected void process(final byte[] data) {
        // A failed write is logged and the chunk dropped, and the loop moves on.
        if (!getAccessory().write(data)) {
            Logger.warn("AccessorySendProcess", "Write of " + data.length + " bytes failed");
        }
    }

    @Override
    protected void onIdle() throws InterruptedException {
        // wait releases the monitor the base loop holds, so the enqueuer can take it and notify.
        wait();
    }
}
