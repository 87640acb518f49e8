/*
 * Runs a thread that loops on blocking reads from the accessory and passes each non-null chunk to
 * the processor callback until the thread is interrupted. The builder gathers accessory and
 * callback, and the thread reads both through it. Other read errors are logged and the loop keeps
 * reading.
 */
package de.weltalor.umd.accessory.sensor;

import logging.Logger;

import worker.ResponseCallback;

/** Thread, that process every received Byte
 */

public class AccessoryDataReceiver extends Thread {
    private ReceiverBuilder manager;

    public AccessoryDataReceiver(final ReceiverBuilder manager) {
        super("AccessoryDataReceive");
        this.manager = manager;
    }

    @Override
    public void run() {
        final String clzName = "AccessoryDataReceive";
        while (!currentThread().isInterrupted()) {
            try {
                final byte[] data = this.manager.accessory.read();
                if (data != null) {
                    this.manager.processor.onResponse(data);
                }
            } catch (InterruptedException e) {
                Logger.info(clzName, "Interrupted");
                // Catching InterruptedException clears the interrupt flag, so it is set again here
                // for the loop condition to see and end the thread.
                currentThread().interrupt();
            } catch (final Exception e) {
                Logger.error(clzName, e.getMessage(), e);
            }
        } // end while
    } // run()

    /**
     * Just a builder class for the abstraction
     */
    public static class ReceiverBuilder {
        private AccessoryConnection accessory;
        private ResponseCallback processor;

        public ReceiverBuilder setAccessory(final AccessoryConnection accessory) {
            this.accessory = accessory;
            return this;
        }

        public ReceiverBuilder setProcessor(final ResponseCallback processor) {
            this.processor = processor;
            return this;
        }

        public AccessoryDataReceiver build() {
            return new AccessoryDataReceiver(this);
        }
    }
}
