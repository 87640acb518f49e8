/*
 * Streams a firmware file to the sensor in 128-byte packages and tracks the sensor's
 * confirmations. The builder loads the firmware, counting packages and opening a stream; read
 * returns the next package numbered by currentMessage, and handleMessage advances that number when
 * the sensor confirms it and posts progress. A watcher thread, started on the first read and
 * re-armed on later ones, forces a disconnect when no read comes for the timeout plus one second
 * while flash mode is still set or no interaction-prepare exists. stop ends the run, closes the
 * stream and interrupts the watcher.
 */
package de.weltalor.umd.accessory.sensor;

import android.content.Context;
import android.os.Bundle;

import de.weltalor.umd.accessory.sensor.AccessoryInteractionPrepare.SensorConnectMode;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;

import device.SensorUtils;

import packets.ByteSerializable;
import packets.FlashResponse;
import packets.SensorFlashResponse;

import protocol.FlashPackage;

import java.io.IOException;
import java.io.InputStream;

import environment.EnvironmentStateHolder;
import environment.EnvironmentStateMachine;

import logging.Logger;
import util.StreamUtils;

import app.telemetry.SensorRecord;
import app.telemetry.SensorRecordImpl;

public class SensorFlash {

    private class FlashResponseTimeoutWatch extends Thread {
        /**
         * Volatile because read moves it from another thread while run polls it.
         */
        private volatile long deadline;
        private long timeout;

        public FlashResponseTimeoutWatch(final long timeoutMs) {
            this(System.currentTimeMillis(), timeoutMs);
        }

        public FlashResponseTimeoutWatch(final long now, final long timeoutMs) {
            super();
            this.deadline = now + timeoutMs;
            this.timeout = timeoutMs;
        }

        public void resetDeadline(final long now) {
            this.deadline = now + this.timeout;
        }

        @Override
        public void run() {
            try {
                long now = System.currentTimeMillis();
                long waitTime = this.deadline - now;
                while (true) {
                    // Sleeps to one second past the deadline, then rechecks: with a 10000 ms
                    // timeout it sleeps 11000 ms; if read reset the deadline at 5000 ms to 15000,
                    // the next sleep is about 5000 ms before it ends.
                    if (waitTime + 1000L > 0L) {
                        Thread.sleep(waitTime + 1000L);
                    }
                    now = System.currentTimeMillis();
                    waitTime = this.deadline - now;
                    if (!SensorFlash.this.running) {
                        break;
                    }
                    if (!(this.deadline > now)) {
                        break;
                    }
                }
                // No disconnect once stop has cleared running or the watcher was interrupted.
                if (SensorFlash.this.running && !currentThread().isInterrupted()) {
                    if (
                            SensorFlash.this.builder.manager.getInteractionPrepare() == null
                                    || SensorConnectMode.SETUP_SENSOR_FLASH == SensorFlash.this.builder.manager.getInteractionPrepare().getSensorConnectMode()
                    ) {
                        SensorFlash.this.builder.manager.onForcedDisconnect();
                    }
                }
            } catch (InterruptedException e) {
                Logger.error("FlashResponseTimeoutWatch", e.getMessage());
            } catch (final Exception e) {
                Logger.error("FlashResponseTimeoutWatch", e.getMessage());
            }
        }
    }

    public static class FlashBuilder {

        private EnvironmentStateHolder environment;
        /**
         * Number of packages in the firmware as set by loadFirmware, kept as a short.
         */
        private short messageCount;
        private String macAddress;
        private long timeoutMs;
        private SensorConnectionHandler manager;
        private FlashResponse firmware;
        private InputStream input;
        private Context context;

        public FlashBuilder(final Context context) {
            this.environment = EnvironmentStateMachine.getInstance();
            this.context = context;
        }

        private FlashBuilder loadFirmware(final FlashResponse firmware) throws IOException, IllegalAccessException {
            long length;
            InputStream stream;
            this.firmware = firmware;
            // The file is opened twice: first read whole to get its length, then opened again for
            // streaming.
            length = StreamUtils.readAll(SensorUtils.openFirmware(this.context, firmware.getFileName())).length;
            // Rounds up, as read() sends a trailing partial block too. For example, 10000 bytes
            // give 79 messages.
            this.messageCount = (short) ((length + BYTES_PER_MESSAGE - 1) / BYTES_PER_MESSAGE);
            stream = SensorUtils.openFirmware(this.context, this.firmware.getFileName());
            return this.setInput(stream);
        }

        private FlashBuilder setInput(final InputStream input) {
            this.input = input;
            return this;
        }

        public FlashBuilder setTimeout(final long timeout) {
            // Takes seconds and stores milliseconds, so 30 becomes 30000.
            this.timeoutMs = timeout * 1000;
            return this;
        }

        public FlashBuilder setManager(final SensorConnectionHandler manager) {
            this.manager = manager;
            return this;
        }

        public FlashBuilder setMacAddress(final String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public SensorFlash build() {
            return new SensorFlash(this);
        }
    }

    /**
     * Package size in bytes; both the package count and the read buffer use it.
     */
    private static final int BYTES_PER_MESSAGE = 0x80;
    /**
     * Number of the package read labels next and the number handleMessage expects to be confirmed.
     */
    private volatile short currentMessage = 0;
    /**
     * Result of the last stream read; -1 at end of stream makes the next handleMessage end the
     * run.
     */
    private volatile int bytesRead = 0;
    private volatile boolean running = true;
    private FlashResponseTimeoutWatch timeoutWatch;
    private final FlashBuilder builder;

    private void sendStatus() {
        final Bundle bundle = new Bundle();
        bundle.putInt("FirmwareCurrentMessage", this.currentMessage);
        // The total is sent as messageCount - 1, the index of the last package on the same
        // zero-based scale as currentMessage.
        bundle.putInt("FirmwareAllMessageCount", this.builder.messageCount - 1);
        this.builder.environment.postEvent(this.builder.context, bundle, EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STATUS);
    }

    /**
     * Returns 0x0ef when the confirmed number equals currentMessage, which then advances; 0x0ee on
     * a mismatch while running; otherwise -1. After the last read hit end of stream, a matching
     * confirmation still gets 0x0ef but running turns false, so later calls return -1.
     */
    public synchronized int handleMessage(final SensorFlashResponse message) {
        if (this.running) {
            this.running = this.bytesRead > -1;
            int result = -1;
            if (message.getMessageNumber() == this.currentMessage) {
                ++this.currentMessage;
                result = 0x0ef;
            } else if (this.running) {
                result = 0x0ee;
            }
            this.sendStatus();
            return result;
        }
        return -1;
    }

    public synchronized ByteSerializable read() throws IOException {

        if (this.running) {
            // Creates the watcher on the first call and pushes its deadline out on every later
            // one.
            if (this.timeoutWatch == null) {
                this.timeoutWatch = new FlashResponseTimeoutWatch(this.builder.timeoutMs);
                this.timeoutWatch.start();
            } else {
                this.timeoutWatch.resetDeadline(System.currentTimeMillis());
            }
            final byte[] buffer = new byte[BYTES_PER_MESSAGE];
            this.bytesRead = this.builder.input.read(buffer);
            if (this.running) {
                // The label is the number with at least two digits, so message 7 becomes "07" and
                // 123 stays "123".
                return new FlashPackage(String.format("%02d", this.currentMessage), buffer);
            }
        }
        return null;
    }

    public void loadFirmware(final FlashResponse firmware) throws IOException, IllegalAccessException {
        this.builder.loadFirmware(firmware);
    }

    /**
     * Needs the carried firmware's main and minor version: the first becomes the device name and
     * the second the model. Otherwise it returns null.
     */
    public SensorRecord createFirmwareRecord() {
        final int[] version = SensorUtils.getFirmwareVersion();
        if (version != null && version.length > 1) {
            return new SensorRecordImpl.SensorRecordBuilder().setOperator(this.builder.macAddress).setDeviceName(String.valueOf(version[0])).setSensorModel(String.valueOf(version[1])).build();
        }
        return null;
    }

    public synchronized void stop() {
        try {
            // running is cleared first so the watcher ends without forcing a disconnect.
            this.running = false;
            this.builder.input.close();
            AccessoryCommunicationManager.interruptThread(this.timeoutWatch);
            this.timeoutWatch = null;
        } catch (final IOException e) {
            Logger.warn("SensorFlash", e.getMessage());
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    private SensorFlash(final FlashBuilder builder) {
        super();
        this.builder = builder;
    }
}
