package worker;

import java.util.Queue;

/**
 * Hands byte chunks to a worker: queues each and wakes the worker.
 */
public class ResponseCallback {
    private final Queue queue;
    private final AccessoryProcess process;

    public ResponseCallback(final Queue queue, final AccessoryProcess process) {
        this.queue = queue;
        this.process = process;
    }

    public void onResponse(final byte[] data) {
        this.queue.add(data);
        synchronized (this.process) {
            this.process.notify();
        }
    }
}
