/*
 * Keeps one process-wide instance that owns the sensor link: initialize stores the context and
 * starts a scan thread, which reports a new link back through onAccessoryConnected. Each
 * connection builds a fresh session of two queues, a send worker, a data-processing worker, a
 * receiver thread and an interaction-prepare object, then starts the three threads. Outbound bytes
 * go through send to an output callback built over the send queue and send worker. Inbound chunks
 * go from the receiver through an input callback built over the receive queue and processor.
 * Disconnect callbacks and explicit calls end in disconnect, which posts state events, releases
 * the session and stops the threads.
 */
package de.weltalor.umd.accessory.sensor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bluetooth.BluetoothScanThread;

import de.weltalor.umd.layer.app.UMDApplication;
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;

import devicecache.DeviceCacheManager;

import app.di.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import scanning.CountryLocationListener;

import environment.EnvironmentStateMachine;

import logging.Logger;

import worker.AccessoryProcess;
import worker.AccessorySendProcess;
import worker.ResponseCallback;

/**
 * Die Klasse verwaltet alle Threads zur Kommunikation mit der dem Sensor.
 */
@SuppressWarnings({"checkstyle:finalclass", "checkstyle:hideutilityclassconstructor"})
public class AccessoryCommunicationManager implements SensorConnectionHandler, AccessoryConnection.DisconnectListener {
    // Callback over the receive queue and the data-processing worker; the receiver thread hands
    // every read chunk to it. It is null outside a session.
    private ResponseCallback inputWorker;
    // Callback over the send queue and send worker, also handed to interactionPrepare for its own
    // output. It is null outside a session.
    private ResponseCallback outputWorker;
    // Both queues are replaced in each startCommunication, so a new session never shares a queue
    // with an earlier one.
    private Queue sendQueue = new ConcurrentLinkedQueue();
    private Queue receiveQueue = new ConcurrentLinkedQueue();
    private BluetoothScanThread connectThread;
    private AccessorySendProcess sendThread;
    private AccessoryProcess processThread;
    private AccessoryInteractionPrepare interactionPrepare;
    private Thread receiveThread;
    private Context context;
    private AccessoryConnection accessory;
    // Set on connect and cleared during teardown; disconnect only runs the full teardown while it
    // is true, so a second call in the same session takes the lighter branch.
    private volatile boolean connected = false;

    // Close errors are logged and swallowed so teardown still goes on to interrupt the threads.
    private synchronized void closeAccessory(final AccessoryConnection accessory) {
        if (accessory != null) {
            try {
                accessory.close();
            } catch (final Exception e) {
                Logger.info("AccessoryCommunicationManager", e.getMessage());
            }
        }
    }

    // Static and public so SensorFlash can stop its watcher thread with it; a null thread is
    // ignored.
    public static synchronized void interruptThread(final Thread thread) {
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (final Exception e) {
                Logger.info("AccessoryCommunicationManager", e.getMessage());
            }
        }
    }

    private synchronized void interruptProcess(final AccessoryProcess process) {
        if (process != null) {
            try {
                process.interrupt();
            } catch (final Exception e) {
                Logger.info("AccessoryCommunicationManager", e.getMessage());
            }
        }
    }

    private Context getContext() {
        return this.context;
    }

    // Lazy holder idiom: the instance is created when InstanceHolder is first loaded, which the
    // JVM class loader makes thread safe.
    public static AccessoryCommunicationManager getInstance() {
        return InstanceHolder.instance;
    }

    // Posted to the main looper so that startListening runs on the UI thread. It listens for 5000
    // ms with a 0 ms interval, and does nothing if no location listener is cached.
    private void startListening() {
        try {
            final Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    final CountryLocationListener locationListener = DeviceCacheManager.getInstance().getLocationListener();
                    if (locationListener != null) {
                        final long duration = 5000L;
                        final long interval = 0L;
                        Logger.verbose("AccessoryCommunicationManager", "## AccessoyCommunicationManger startListening(5000, 0)");
                        locationListener.startListening(duration, interval);
                    }
                }
            });
        } catch (final Exception e) {
            Logger.error("AccessoryCommunicationManager", e.getMessage(), e);
        }

    }

    @Override
    public void onDisconnected() {
        Logger.info("AccessoryCommunicationManager", "Accessory disconnected");
        disconnect();
    }

    @Override
    public void onForcedDisconnect() {
        Logger.info("AccessoryCommunicationManager", "Accessory disconnected forced!");
        disconnect();
    }

    @Override
    public synchronized void onAccessoryConnected(final AccessoryConnection accessory, final boolean healthCheck) {
        final Context context = getContext();
        // Context is null until initialize has run; in that case, or for a null accessory, the
        // connection is only logged and nothing is started.
        if (context != null && accessory != null) {
            Logger.info("AccessoryCommunicationManager", String.format("Accessory connected: %s", accessory.getName()));
            this.connected = true;
            this.accessory = accessory;
            // Registers this manager as the accessory's disconnect listener, so a lost link ends
            // in disconnect.
            accessory.setListener(this);
            EnvironmentStateMachine.getInstance().postEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_NOT_ESTABLISHING);
            startListening();
            startCommunication(accessory, healthCheck);
            // The check must follow startCommunication, which creates the interactionPrepare
            // queried here; a false result tears the just-started session down again.
            if (!this.interactionPrepare.connectCurrentSensor()) {
                disconnect();
            }
        } else {
            Logger.error("AccessoryCommunicationManager",
                    "Illegal Android context or accessory communication access to process: <null>");
        }
    }


    // Must run before any connection, as it supplies the context that the scan thread and all
    // workers use. Each call creates and starts a new BluetoothScanThread.
    public synchronized void initialize(final Context context) {
        this.context = context;
        this.connectThread = new BluetoothScanThread(this, this.context);
        this.connectThread.start();
    }

    // Mode switches are accepted only while a session exists and is in DEFAULT_CONNECTION;
    // otherwise, including before the first connection, the result is false.
    public synchronized boolean requestConnect(final AccessoryInteractionPrepare.SensorConnectMode mode) {
        if (this.interactionPrepare != null
                && this.interactionPrepare.getSensorConnectMode() == AccessoryInteractionPrepare.SensorConnectMode.DEFAULT_CONNECTION) {
            return this.interactionPrepare.switchModeSafe(mode);
        }
        return false;
    }

    // Wiring order matters: outputWorker must exist before interactionPrepare, which receives it,
    // and the receiver is built last over inputWorker. The threads start only after every field is
    // set.
    protected synchronized void startCommunication(final AccessoryConnection accessory, final boolean healthcheck) {
        this.sendQueue = new ConcurrentLinkedQueue();
        this.receiveQueue = new ConcurrentLinkedQueue();
        this.sendThread = new AccessorySendProcess(new WeakReference(this.context), accessory, this.sendQueue);
        this.outputWorker = new ResponseCallback(this.sendQueue, this.sendThread);

        // The processor gets this manager as its handler so it can look up the current connect
        // mode while parsing.
        this.processThread = new AccessoryDataProcess(new WeakReference(this.context), this, accessory, this.receiveQueue);

        this.inputWorker = new ResponseCallback(this.receiveQueue, this.processThread);
        this.interactionPrepare = new AccessoryInteractionPrepare(new WeakReference(this.context), this.outputWorker, accessory, healthcheck);
        this.receiveThread = new AccessoryDataReceiver.ReceiverBuilder().setAccessory(accessory).setProcessor(this.inputWorker).build();

        this.sendThread.start();
        this.processThread.start();
        this.receiveThread.start();
    }

    // Full teardown needs a context and an active session: it records a SENSOR_DISCONNECTED log
    // entry, posts the disconnect and firmware-update-finished events, detaches the listener,
    // releases interactionPrepare and stops the threads. When not connected but initialize has
    // run, it only posts the two events.
    public synchronized void disconnect() {
        Logger.info("AccessoryCommunicationManager", "onAccessoryDisconnect()");
        final Context context = getContext();
        if (context != null && this.connected) {
            ServiceLocator.INSTANCE.getNordaRexManager().recordLogEntry(System.currentTimeMillis(), NordaRexType.SENSOR_DISCONNECTED);
            EnvironmentStateMachine.getInstance().postEvent(
                    context,
                    EnvironmentStateEvent.SENSOR_DISCONNECTED,
                    EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_FINISHED);
            this.connected = false;
            this.accessory.setListener(null);
            this.accessory = null;
            this.interactionPrepare.release();
            stopCommunication();
            // The location listener keeps running when the application asks to keep listening.
            if (!UMDApplication.Companion.shouldKeepListening()) {
                final CountryLocationListener locationListener = DeviceCacheManager.getInstance().getLocationListener();
                if (locationListener != null) {
                    locationListener.stopListening();
                }
            }
        } else if (this.connectThread != null) {
            EnvironmentStateMachine.getInstance().postEvent(
                    context,
                    EnvironmentStateEvent.SENSOR_DISCONNECTED,
                    EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_FINISHED);
        }
    }

    // Needs a started session, as it reads processThread. It closes the accessory through the
    // processor's reference, then interrupts sender, receiver and processor in that order without
    // joining them, and unregisters interactionPrepare from the state machine before clearing it.
    protected synchronized void stopCommunication() {
        closeAccessory(this.processThread.getAccessory());
        interruptProcess(this.sendThread);
        interruptThread(this.receiveThread);
        interruptProcess(this.processThread);
        this.outputWorker = null;
        this.inputWorker = null;
        EnvironmentStateMachine.getInstance().unregister(this.interactionPrepare);
        this.interactionPrepare = null;
    }

    // Hands bytes to the send worker of the current session; without a session they are dropped.
    public void send(final byte[] data) {
        // Read once into a local, because send is not synchronized and a concurrent teardown may
        // null the field between the check and the call.
        final ResponseCallback worker = this.outputWorker;
        if (worker != null) {
            worker.onResponse(data);
        }
    }

    // Private, so getInstance is the only way to obtain the manager.
    private AccessoryCommunicationManager() {
        super();
    }

    @Override
    public AccessoryInteractionPrepare getInteractionPrepare() {
        return this.interactionPrepare;
    }

    private static class InstanceHolder {
        public static final AccessoryCommunicationManager instance = new AccessoryCommunicationManager();
    }
}
