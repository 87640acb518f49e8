/*
 * Runs one GATT client session. connect starts the link and parks the caller on a latch that the
 * callback releases once setup succeeds, fails or drops. RX notifications pile up in an unbounded
 * queue that read drains, and write hands one chunk to TX, then waits on a semaphore for the write
 * callback. The connected flag is shared between the callback thread and callers, and it decides
 * both what connect reports and whether a drop is announced.
 */
package sensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import de.weltalor.umd.accessory.sensor.AccessoryConnection;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * The GATT link to a sensor. The sensor's service has two characteristics: the app writes each
 * byte chunk to TX, and the sensor sends its chunks as notifications of RX, once the app has
 * enabled them. connect blocks until the link is usable or fails.
 */
public class SensorConnection implements AccessoryConnection {
    public static final UUID SERVICE_UUID = UUID.fromString("5e4d0001-6a3c-4c1b-9b7e-2f1d0c9a8b70");
    public static final UUID TX_UUID = UUID.fromString("5e4d0002-6a3c-4c1b-9b7e-2f1d0c9a8b70");
    public static final UUID RX_UUID = UUID.fromString("5e4d0003-6a3c-4c1b-9b7e-2f1d0c9a8b70");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Bounds both the connect wait and each write confirmation, at 10 s.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000L;

    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    /**
     * Counted down by whichever setup outcome comes first and never reset, so an instance serves a
     * single connect.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    private final Semaphore writeDone = new Semaphore(0);
    /**
     * Volatile because the GATT callbacks set it on another thread than the one reading it in
     * connect and isConnected.
     */
    private volatile boolean connected = false;
    private volatile DisconnectListener listener;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before clearing so that only a link that finished setup reports a drop;
                // failures during setup and drops after close, which clears the flag first, stay
                // silent.
                final boolean wasConnected = connected;
                connected = false;
                // Frees a connect that is still waiting, so a drop during setup ends it at once
                // instead of after the timeout.
                ready.countDown();
                final DisconnectListener current = listener;
                if (wasConnected && current != null) {
                    current.onDisconnected();
                }
            }
        }

        /**
         * The sensor notifies RX only once its client configuration descriptor enables it; the link
         * is usable when the sensor has confirmed that write.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            final BluetoothGattService service = gatt.getService(SERVICE_UUID);
            final BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_UUID);
            final BluetoothGattDescriptor config = rx == null ? null : rx.getDescriptor(CLIENT_CONFIG_UUID);
            tx = service == null ? null : service.getCharacteristic(TX_UUID);
            // The steps run in order and each must succeed; on success the outcome is decided
            // later in onDescriptorWrite.
            if (tx != null && config != null && gatt.setCharacteristicNotification(rx, true)
                    && config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(config)) {
                return;
            }
            // Reached when a part is missing or a step was refused: connect wakes with connected
            // still false and closes the link.
            ready.countDown();
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // Only a successful descriptor write makes the link usable.
            connected = status == BluetoothGatt.GATT_SUCCESS;
            ready.countDown();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (RX_UUID.equals(characteristic.getUuid())) {
                // Each notification becomes one queued chunk, in arrival order.
                received.add(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Each write callback grants the single permit that write waits for.
            writeDone.release();
        }
    };

    public void connect(final boolean autoConnect, final BluetoothDevice device, final Context context) throws InterruptedException {
        this.device = device;
        this.gatt = device.connectGatt(context, autoConnect, this.callback);
        // Fails on timeout or on a setup that ended without connected; the method returns normally
        // either way, so callers check isConnected.
        if (!this.ready.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS) || !this.connected) {
            Logger.warn("SensorConnection", "No usable GATT link to " + device.getAddress());
            this.gatt.close();
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    @Override
    public String getMacAddress() {
        return this.device.getAddress();
    }

    @Override
    public byte[] read() throws InterruptedException {
        // Blocks until a chunk arrives; an interrupt ends the wait with InterruptedException.
        return this.received.take();
    }

    /**
     * One GATT write per chunk; waits for its confirmation, since GATT takes one write at a time.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean write(final byte[] data) {
        try {
            this.tx.setValue(data);
            // If the write is not accepted, false comes back without waiting; otherwise false also
            // comes back after 10 s with no callback.
            return this.gatt.writeCharacteristic(this.tx) && this.writeDone.tryAcquire(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void close() {
        // Cleared first so the disconnect this causes does not notify the listener.
        this.connected = false;
        this.gatt.disconnect();
        this.gatt.close();
    }

    @Override
    public String getName() {
        // Falls back to the address when the device reports no name.
        return this.device.getName() != null ? this.device.getName() : this.device.getAddress();
    }

    @Override
    public void setListener(final DisconnectListener listener) {
        this.listener = listener;
    }
}
