package worker;

import de.weltalor.umd.accessory.sensor.AccessoryConnection;
import de.weltalor.umd.accessory.sensor.SensorConnectionHandler;

import environment.EnvironmentStateHolder;

import java.lang.ref.WeakReference;
import java.util.Queue;

import logging.Logger;

/**
 * A worker thread of a sensor session: takes byte chunks from its queue and processes them, and
 * idles while the queue is empty. A ResponseCallback fills the queue and wakes it with notify.
 */
public abstract class AccessoryProcess extends Thread {
    private final WeakReference contextReference;
    private final SensorConnectionHandler handler;
    private final AccessoryConnection accessory;
    private final Queue queue;
    private final EnvironmentStateHolder stateHolder;

    protected AccessoryProcess(final WeakReference contextReference, final SensorConnectionHandler handler,
                               final AccessoryConnection accessory, final Queue queue, final EnvironmentStateHolder stateHolder) {
        super();
        this.contextReference = contextReference;
        this.handler = handler;
        this.accessory = accessory;
        this.queue = queue;
        this.stateHolder = stateHolder;
    }

    public EnvironmentStateHolder getStateHolder() {
        return this.stateHolder;
    }

    public WeakReference getContextReference() {
        return this.contextReference;
    }

    public SensorConnectionHandler getHandler() {
        return this.handler;
    }

    public Queue getQueue() {
        return this.queue;
    }

    public AccessoryConnection getAccessory() {
        return this.accessory;
    }

    protected abstract void process(byte[] data) throws InterruptedException;

    /**
     * Called with this object's monitor held right after the queue was found empty, so a notify
     * that follows the next enqueue cannot be missed.
     */
    protected abstract void onIdle() throws InterruptedException;

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                final byte[] data;
                synchronized (this) {
                    data = (byte[]) this.queue.poll();
                    if (data == null) {
                        onIdle();
                        continue;
                    }
                }
                process(data);
            }
        } catch (final InterruptedException e) {
            Logger.info(getClass().getSimpleName(), "Interrupted");
        }
    }
}
