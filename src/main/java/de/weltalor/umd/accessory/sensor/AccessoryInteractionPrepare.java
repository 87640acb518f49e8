package de.weltalor.umd.accessory.sensor;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import devicecache.DeviceCacheManager;

import worker.ResponseCallback;

import database.converters.SensorStateConverter;

import de.weltalor.umd.R;
import de.weltalor.umd.accessory.protocol.MQTTConstants;
import de.weltalor.umd.accessory.protocol.messages.ConnectMessage;
import de.weltalor.umd.accessory.protocol.messages.PublishType;
import de.weltalor.umd.accessory.protocol.messages.ShowBlinkCodeMessage;
import de.weltalor.umd.data.db.UmdDbAdapter;
import de.weltalor.umd.data.db.UmdDbQueries;
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType;
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;
import de.weltalor.umd.util.SensorStatus;
import de.weltalor.umd.util.UserAccountType;
import de.weltalor.umd.vo.SensorDataVO;

import app.di.ServiceLocator;

import app.sensor.Sensor;

import environment.EnvironmentStateHolder;
import environment.EnvironmentStateMachine;
import environment.EventMessage;

import logging.Logger;

import app.telemetry.CorrelationIds;
import app.telemetry.SensorRecord;
import app.telemetry.UserAccount;

import packets.ByteSerializable;
import packets.FirmwareUpdateResult;
import packets.FlashResponse;
import packets.GuestUserDeleteMessage;
import packets.LicensePlateCommand;
import packets.PingMessage;
import packets.PublishAckMessage;
import packets.PublishCommand;
import packets.SensorAckMessage;
import packets.SensorFlashResponse;

import protocol.PublishMessage;

import app.bluetooth.delay.ScanDelayRequest;

import services.AppServices;

import exceptions.DatabaseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.json.JSONException;

/**
*
* @brief Class that manages the sensor connection.
*
*/
public class AccessoryInteractionPrepare implements Observer
{

    private boolean watchdogActive = false;
    private final WeakReference<Context> contextRef;
    private final ResponseCallback responseCallback;

    private final AccessoryConnection sensorRequest;
    private final SensorConnectionHandler connectionHandler;
    
    private EnvironmentStateHolder environmentRecorder;

    private Queue pendingQueue;
    private UserAccount currentUser;



    private volatile SensorConnectMode connectMode;
    private SensorFlash firmwareUpdater;

    /**
     * Defines the value of the certain {@link SensorConnectMode}
     */
    public enum SensorConnectMode
    {
        SETUP_SENSOR_DELETE_GUEST_USER,
        SETUP_SENSOR_DELETE_ALL_GUEST_USER,
        SETUP_SENSOR_RESET,
        SETUP_SENSOR_FLASH,
        SETUP_SENSOR_UPDATE_LICENSE_PLATE,
        DEFAULT_CONNECTION;
    }

    private boolean useTestAccount;
    private static final UserAccountType DEFAULT_USER_TYPE = UserAccountType.MAIN_USER;

    /**
     * Constructor for this class.
     */
    public AccessoryInteractionPrepare(final WeakReference<Context> context, final ResponseCallback responseCallback,
    		final AccessoryConnection sensorRequest, boolean useTestAccount)
    {
    	this(context, responseCallback, sensorRequest,
    			AccessoryCommunicationManager.getInstance(), EnvironmentStateMachine.getInstance(), useTestAccount);
    }
    
    /**
     * Constructor for this class.
     */
    public AccessoryInteractionPrepare(final WeakReference<Context> contextRef, final ResponseCallback responseCallback,
    		final AccessoryConnection sensorRequest, final SensorConnectionHandler connectionHandler,
    		final EnvironmentStateHolder environmentRecorder, boolean useTestAccount)
    {
    	// Registration is with the singleton, not with environmentRecorder. Only these events
    	// reach update, and release() must be called to unregister.
    	EnvironmentStateMachine.getInstance().register(this,
    			EnvironmentStateEvent.SENSOR_CONNECTION_ACK,
    			EnvironmentStateEvent.SENSOR_PUBLISH_ACK,
    			EnvironmentStateEvent.INTERNATIONAL_POSITION,
    			EnvironmentStateEvent.SIM_VALID,
    			EnvironmentStateEvent.SIM_INVALID,
    			EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE,
    			EnvironmentStateEvent.TELEPHONE_NETWORK_NOT_AVAILABLE,
    			EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_PACKAGE,
    			EnvironmentStateEvent.WATCHDOG_TRIGGER);
    	
        this.contextRef = contextRef;
        this.responseCallback = responseCallback;
        this.sensorRequest = sensorRequest;
        this.connectionHandler = connectionHandler;
        this.environmentRecorder = environmentRecorder;
        this.useTestAccount = useTestAccount;
    }

    /**
     * Checks if watchdog handling should be supported for the current sensor / user combination.
     *
     * @param record The current sensor record to check.
     * @return {@code true} if watchdog handling is supported, {@code false} else.
     */
    protected boolean isBidirectionalWatchdog(final SensorRecord record)
    {
        boolean bidirectionalWatchdog = false;
        if (record != null)
        {
            try
            {
                final int nMainVersion = Integer.parseInt(record.getDeviceName());
                final int nMinorVersion = Integer.parseInt(record.getSensorModel());
                // Version 9.5 or later enables the ping. For example, 9.4 gives false and 9.5 or
                // 10.0 gives true. A missing or non-numeric part is logged and gives false.
                if (nMainVersion > 9 || (nMainVersion == 9 && nMinorVersion >= 5))
                {
                    bidirectionalWatchdog = true;
                }
            }
            catch (final Exception ex)
            {
                Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
            }
        }
        else
        {
            Logger.warn("AccessoryInteractionPrepare", "Illegal user / sensor correlation to determine the bidirectional watchdog state! Watchdog won't be sent.");
        }
        return bidirectionalWatchdog;
    }

    /**
     * Returns the current state of the sensor handling.
     *
     * @return The current function to which the sensor manager is currently assigned.
     */
    public SensorConnectMode getSensorConnectMode()
    {
        return this.connectMode;
    }

    /**
     * Releases resources for garbage collection.
     */
    public void release()
    {
        // Release resources which may not be garbage collected automatically...
        if ( this.firmwareUpdater != null)
        {
            // The updater is stopped before unregistering, so no flash package is handled after
            // release.
            this.firmwareUpdater.stop();
            this.firmwareUpdater = null;
        }

        EnvironmentStateMachine.getInstance().unregister(this);
    }

    /**
     * Sends a ping to the sensor if the bidirectional watchdog is active.
     *
     * @return {@code true} if the ping is successfully sent.
     */
    protected boolean sendWatchdogPing()
    {
        boolean pingSent = false;
        // The flag is set only by a connection ack from a sensor that supports the watchdog, and
        // cleared by every mode switch.
        if (watchdogActive)
        {
            final PingMessage ping = new PingMessage();
            pingSent = this.sendMessage(
                new PublishMessage.PublishMessageBuilder(
                    false, MQTTConstants.QoS.LOW,
                    false, MQTTConstants.MessageType.PING
                ).setPayload(ping).build());
        }
        return pingSent;
    }

    /**
     * Builds the initial packet send to initiate the connection handshake with the sensor.
     *
     * @return The complete message which should be sent to the sensor.
     */
    protected final PublishMessage buildConnectMessage(final ConnectMessage.ConnectionMode connectionMode, final UserAccount user) throws JSONException
    {

    	ConnectMessage connectMsg = null;

    	if(this.useTestAccount)
    	{
	        // The test account always uses these fixed values and ignores the given user.
	        connectMsg = new ConnectMessage.ConnectMessageBuilder()
	            .setUserName("004200")
	            .setConnectionMode(connectionMode)
	            .setTimestamp(42L)
	            .setCompanyId(42000000)
	            .setAccountType(DEFAULT_USER_TYPE)
	            .setSessionToken("--424242--")
	            .build();
    	}
    	else
    	{
	        // A null context or a non-numeric company id resource throws here. That is not a
	        // JSONException, so it passes the send helpers and is caught further up.
	        final int companyId = Integer.valueOf(contextRef.get().getString(R.string.tgic_company_id));
	        final String sessionToken = AppServices.INSTANCE.getPhoneService().getSessionToken(contextRef.get());
	
	        connectMsg = new ConnectMessage.ConnectMessageBuilder()
	            .setUserName(user.getUserName())
	            .setConnectionMode(connectionMode)
	            .setTimestamp(user.getSensorRecord().getTimestamp())
	            .setCompanyId(companyId)
	            .setAccountType(user.getAccountType())
	            .setSessionToken(sessionToken)
	            .build();
    	}

        return new PublishMessage.PublishMessageBuilder(
            false, MQTTConstants.QoS.LOW,
            false, MQTTConstants.MessageType.CONNECT
        ).setPayload(connectMsg).build();
    }

    /**
     * Looks up the user account for the requested sensor, determines the {@link SensorConnectMode} and sends the connect message.
     *
     * @return {@code true} if the connect message has been sent, otherwise returns {@code false}
     */
    public boolean connectCurrentSensor()
    {
        boolean connected = false;
        try
        {
            final UserAccount foundUser = this.findUser(this.contextRef.get(), this.sensorRequest);
            // The mode is decided only when a user is found, and the result reports whether the
            // connect message was sent.
            if (foundUser != null && this.switchMode(foundUser, this.determineConnectMode(foundUser, this.sensorRequest)))
            {
                connected = true;
            }

        }
        catch (final Exception ex)
        {
            Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
        }
        return connected;
    }

    /**
     * Determines the {@link SensorConnectMode} for the given user account and sensor.
     *
     * @param foundUser       The previously discovered user
     * @param sensorRequest   The sensor from which the request information was supplied
     * @return A sensor mode which can be set for the specific user.
     */
    private SensorConnectMode determineConnectMode(final UserAccount foundUser, final AccessoryConnection sensorRequest)
    {
        SensorConnectMode sensorMode = SensorConnectMode.DEFAULT_CONNECTION;
        // Guest deletion takes precedence over a guest flash.
        if (hasGuestsToDelete(this.contextRef.get(), foundUser, sensorRequest))
        {
            sensorMode = SensorConnectMode.SETUP_SENSOR_DELETE_GUEST_USER;
        }
        else if (foundUser.getAccountType() == UserAccountType.GUEST)
        {
            final SensorRecord guestSensor = UmdDbQueries.getSensorForAccount(this.contextRef.get(), foundUser);
            // Versions are stored as strings. A non-numeric value throws here and makes
            // connectCurrentSensor return false.
            if (guestSensor != null && this.isFirmwareOutdated(Integer.valueOf(guestSensor.getSensorModel()), Integer.valueOf(guestSensor.getDeviceName())))
            {
                sensorMode = SensorConnectMode.SETUP_SENSOR_FLASH;
            }
        }
        return sensorMode;
    }

    /**
     * Searches the user account for the requested sensor and returns it.
     *
     * @param context         The current active context for the request
     * @param sensorRequest   The requested sensor
     * @return Returns {@code null} if no valid user account has been found, otherwise the user account has been returned.
     */
    private UserAccount findUser(final Context context, final AccessoryConnection sensorRequest)
    {
        UserAccount foundUser = null;
        if (context != null && sensorRequest != null && sensorRequest.getMacAddress() != null)
        {
            try
            {
                final SensorRecord permission = UmdDbQueries.findSensor(context, sensorRequest.getMacAddress());
                // Only a stored record with status VALID is tied to its stored owner. Otherwise
                // the current user gets a fresh record that is not persisted here.
                if (permission != null && permission.getStatus() == SensorStatus.VALID)
                {
                    foundUser = this.loadUserFromRecord(context, permission);
                }
                else
                {
                    foundUser = this.buildVerifiedUser(context, sensorRequest);
                }
            }
            catch (Exception ex)
            {
                /* Not a valid account */
            }
        }
        return foundUser;
    }

    /**
     * Assigns a new valid sensor record for the requested sensor to the current user account.
     *
     * @param context         The current active context for the request.
     * @param sensorRequest   The requested sensor
     * @return The updated {@link UserAccount} account, if a valid account has been found, otherwise returns {@code null}
     */
    private UserAccount buildVerifiedUser(final Context context, final AccessoryConnection sensorRequest)
    {
        UserAccount foundUser = null;
        if (context != null)
        {
            foundUser = UmdDbQueries.getActiveUserAccount(context);
            if (foundUser != null)
            {
                // The new record is marked VALID but unregistered, so saveSensorLog registers it
                // after the first successful ack.
                final SensorRecord record = new SensorDataVO.SensorDataBuilder()
                    .setMacAddress(sensorRequest.getMacAddress())
                    .setStatus(SensorStatus.VALID)
                    .setTimestamp(System.currentTimeMillis())
                    .setRegistered(false)
                    .setUserAccount(foundUser)
                    .build();
                foundUser.setSensorRecord(record);
            }
        }
        return foundUser;
    }

    /**
     * Loads the persistent user account.
     *
     * @param context The current call context for this request
     * @param permission The stored sensor record of the user
     * @return The persisted user account.
     */
    private UserAccount loadUserFromRecord(final Context context, final SensorRecord permission)
    {
        UserAccount foundUser = null;
        if (context != null && permission != null && permission.getUserAccountId() != null)
        {
            foundUser = UmdDbQueries.getUserAccountById(context, permission.getUserAccountId());
            // A missing account makes this line throw, and findUser turns that into null.
            foundUser.setSensorRecord(permission);
        }
        return foundUser;
    }

    /**
     * Checks the existence of persistent guest accounts for a sensor so that they can be deleted remotely for the sensor.
     *
     * @param context       The current active context for the request
     * @param foundUser     The current user account.
     * @param sensorRequest The requested sensor
     * @return {@code true} if the sensor has guest accounts to delete, otherwise returns {@code false}
     */
    private boolean hasGuestsToDelete(final Context context, final UserAccount foundUser, final AccessoryConnection sensorRequest)
    {
        boolean guestsToDelete = true;
        if (sensorRequest != null && sensorRequest.getMacAddress() != null && foundUser != null && foundUser.getAccountId() != null)
        {
            final List foundElements = UmdDbQueries.getSensorActionsByMac(context, sensorRequest.getMacAddress());
            this.pendingQueue = (foundElements != null) ? new ArrayDeque<>(foundElements) : null;
            // Side effect: this also replaces pendingQueue, and later guest deletions work from
            // that queue. A main user deletes whenever at least one guest permission is stored. A
            // guest deletes only when exactly one entry is stored and it is the guest's own id. An
            // empty or null result means no deletion.
            guestsToDelete = this.pendingQueue != null && this.pendingQueue.size() > 0
                    && (foundUser.getAccountType() == UserAccountType.MAIN_USER
                        || foundUser.getAccountType() == UserAccountType.GUEST && this.pendingQueue.size() == 1
                            && ((CorrelationIds) this.pendingQueue.peek()).getPrimaryId().equals(foundUser.getAccountId()));
        }
        else
        {
            guestsToDelete = false;
        }
        return guestsToDelete;
    }

    /**
     * Sends the command to delete all guest users to the sensor.
     */
    private void sendDeleteAllGuestUser()
    {
        final PublishCommand deleteAllUsers = new PublishCommand(PublishType.DELETE_ALL_GUEST_USER);
        this.sendMessage(
			   new PublishMessage.PublishMessageBuilder(
					   false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(deleteAllUsers).build());
    }

    /**
     * Deletes the stored record of the requested sensor.
     *
     * @param context           The current call context.
     */
    private void deleteSensorRecord(final Context context)
    {
        try
        {
            final SensorRecord deleteRecord = UmdDbQueries.findSensor(context, this.sensorRequest.getMacAddress());
            // A missing record or a database failure is only logged.
            UmdDbAdapter.getInstance(this.contextRef.get()).getSensorAdapter().delete(deleteRecord);
        }
        catch (final Exception ex)
        {
            Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
        }
    }

    /**
     * Sends the reset command to the sensor.
     */
    private void sendResetUms()
    {
        // Send reset message
        final PublishCommand resetCommand = new PublishCommand(PublishType.RESET_UMS);
        this.sendMessage(
			   new PublishMessage.PublishMessageBuilder(
					   false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(resetCommand).build());
    }



    /**
     * Switches the {@link SensorConnectMode} and sends the matching connect message to the sensor.
     *
     * @param foundUser The current user
     * @param connectMode The sensor mode for the sensor.
     * @return {@code true} if the connect message has been sent.
     */
    private boolean switchMode(final UserAccount foundUser, final SensorConnectMode connectMode)
    {
    	boolean success = true;

        Logger.debug("AccessoryInteractionPrepare", "Switched SensorConnectMode from " + ((this.connectMode == null) ? "Unbekannt" : this.connectMode.toString()) + " to " + connectMode.toString());

        this.currentUser = foundUser;
        this.connectMode = connectMode;
        // Each switch drops the current flash updater without stopping it and turns the watchdog
        // off. Only the next connection ack turns the watchdog back on.
        this.firmwareUpdater = null;
        this.watchdogActive = false;

        if (this.currentUser != null)
        {
            switch (this.connectMode)
            {
                case SETUP_SENSOR_DELETE_GUEST_USER: // (FALL-THROUGH)
                case SETUP_SENSOR_DELETE_ALL_GUEST_USER: // (FALL-THROUGH)
                case SETUP_SENSOR_FLASH: // (FALL-THROUGH)
                case SETUP_SENSOR_RESET: // (FALL-THROUGH)
                case SETUP_SENSOR_UPDATE_LICENSE_PLATE:
                    // All setup modes share one SETUP connect. The action itself is sent only
                    // after the sensor acks the connect with code 0.
                    success = this.sendSetupConnect(this.currentUser);
                    break;

                case DEFAULT_CONNECTION: // Standard handling (FALL-THROUGH)
                default:
                    success = this.sendNormalConnect(this.currentUser);
                    break;
            }
         }
        else
        {
            success = false;
        }

        return success;

    }



    /**
     * Sends a normal connect message.
     *
     * @param foundUser The user for which the connect message is built.
     */
    private boolean sendNormalConnect(final UserAccount foundUser)
    {
        boolean success = false;
        try
        {
        	final PublishMessage connectMessage = this.buildConnectMessage(ConnectMessage.ConnectionMode.NORMAL, foundUser);
			success = this.sendMessage(connectMessage);
        }
        catch (final JSONException ex)
        {
            Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
        }
        return success;
    }
	
    /**
     * Sends the license plate of the current main user to the sensor.
     *
     * @param context       The contextual information about the current application state.
     */
    private void sendLicensePlateUpdate(final Context context)
    {
        final UserAccount foundUser = UmdDbQueries.getActiveUserAccount(context);
        // Uses the stored current user rather than currentUser. For a guest nothing is sent, and
        // the mode stays on license plate update.
        if (foundUser.getAccountType() == UserAccountType.MAIN_USER)
        {
            final String licensePlate = foundUser.getSessionToken();
            final LicensePlateCommand command = new LicensePlateCommand(licensePlate);
            final boolean sent = this.sendMessage(
                        new PublishMessage.PublishMessageBuilder(
                           false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(command).build());

            Logger.debug("AccessoryInteractionPrepare", "Updating license plate on sensor: " + sent + ", license plate: " + licensePlate);
        }
    }

    /**
     * Sends a setup connect message.
     *
     * @param foundUser   The user for which the connect message is built.
     */
    private boolean sendSetupConnect(final UserAccount foundUser)
    {
        boolean success = false;
        try
        {
        	final PublishMessage connectMessage = this.buildConnectMessage(ConnectMessage.ConnectionMode.SETUP, foundUser);
        	success = this.sendMessage(connectMessage);
        }
        catch (final JSONException ex)
        {
            Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
        }
        return success;
    }

    /**
     * Passes the given bytes to the response callback.
     *
     * @param byteMessage The bytes to send
     * @return {@code true} if the bytes have been passed on
     */
    private boolean sendBytes(final byte[] byteMessage)
    {
        boolean sent = false;
        if (byteMessage != null && this.responseCallback != null)
        {
            this.responseCallback.onResponse(byteMessage);
            sent = true;
        }
        return sent;
    }

    /**
     * Processes a publish acknowledge depending on the current {@link SensorConnectMode}.
     *
     * @param connectMode           The current mode
     * @param currentQueue          The queue with the remaining guest users to delete
     * @param message               The received acknowledge data
     */
    private void onPublishAck(final SensorConnectMode connectMode, final Queue currentQueue, final Bundle message) throws DatabaseException
    {
    	final PublishAckMessage publishAck = new PublishAckMessage(message);

    	final Context context = this.contextRef.get();

        // Acks in the normal mode are ignored. In flash mode the same data is read as a flash
        // response instead.
        if ( connectMode == SensorConnectMode.SETUP_SENSOR_DELETE_ALL_GUEST_USER)
        {
            this.onDeleteAllGuestResult(context, publishAck);
        }
        else if ( connectMode == SensorConnectMode.SETUP_SENSOR_DELETE_GUEST_USER)
        {
            this.onDeleteGuestResult(context, currentQueue, publishAck);
        }
        else if ( connectMode == SensorConnectMode.SETUP_SENSOR_RESET)
        {
            this.onResetResult(publishAck);
        }
        else if ( connectMode == SensorConnectMode.SETUP_SENSOR_FLASH)
        {
            final FlashResponse response = new FlashResponse(message);
            this.onFlashResponse(context, response);
        }
        else if ( connectMode == SensorConnectMode.SETUP_SENSOR_UPDATE_LICENSE_PLATE)
        {
            this.onLicensePlateResult(publishAck);
        }
    }

    /**
     * Evaluates the sensor connection ack and continues the action of the current {@link SensorConnectMode}.
     *
     * @param connectMode       The current mode
     * @param currentQueue      The queue with the remaining guest users to delete
     * @param currentUser       The current user
     * @param record            The sensor record of the current user
     * @param ackMessage        The received connection ack
     */
    private void onConnectionAck(final SensorConnectMode connectMode, final Queue currentQueue, final UserAccount currentUser, final SensorRecord record,
    		final SensorAckMessage ackMessage)
    {
    	this.watchdogActive = this.isBidirectionalWatchdog(record);
    	
        int returnCode = ackMessage.getReturnCode();

        // Any non-negative code counts as connected, including the positive codes handled below.
        // Only code 0 continues the setup action of the current mode.
        if (returnCode >= 0)
        {
            notifySensorConnected(this.contextRef.get(), record.getOperator());
        }

        if (returnCode == 0)
        {
            if (connectMode == SensorConnectMode.SETUP_SENSOR_DELETE_GUEST_USER)
            {
                // With an empty queue nothing is sent, and the mode stays on guest deletion.
                if (currentQueue != null && currentQueue.size() > 0)
                {
                    if (!this.sendGuestDelete(this.contextRef.get(), currentQueue))
                    {
                        onSensorInteractionFail();
                    }
                }
            }
            else if (connectMode == SensorConnectMode.SETUP_SENSOR_RESET)
            {
                sendResetUms();
            }
            else if ( connectMode == SensorConnectMode.SETUP_SENSOR_DELETE_ALL_GUEST_USER)
            {
            	this.sendDeleteAllGuestUser();
            }
            else if ( connectMode == SensorConnectMode.SETUP_SENSOR_FLASH)
            {
                // An ack arriving after the flash has started must not create a second updater or
                // resend the flash command.
                if (EnvironmentStateEvent.isSet(environmentRecorder.getState(), EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STARTED))
                {
                    return;
                }

                // A guest is flashed only if the versions in this ack are still below the minimum.
                // A main user is flashed unconditionally, because for a main user this mode is
                // entered only after checkFirmwareNeeded found the firmware outdated.
                if (currentUser.getAccountType() == UserAccountType.GUEST)
                {
                    if (isFirmwareOutdated(ackMessage.getMinorVersion(), ackMessage.getMainVersion()))
                    {
                        environmentRecorder.postEvent(contextRef.get(), EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STARTED);
                        startFlashUpdate(contextRef.get());
                    }
                    else
                    {
                        switchModeSafe(SensorConnectMode.DEFAULT_CONNECTION);
                    }
                }
                else
                {
                    environmentRecorder.postEvent(contextRef.get(), EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STARTED);
                    startFlashUpdate(contextRef.get());
                }
            }
            else if ( connectMode == SensorConnectMode.SETUP_SENSOR_UPDATE_LICENSE_PLATE)
            {
                sendLicensePlateUpdate(this.contextRef.get());
            }
        }
        else if (handleConnectionReturnCode(ackMessage, this.contextRef.get()) && ( connectMode != SensorConnectMode.SETUP_SENSOR_RESET))
        {
        	this.connectionHandler.disconnect();
        }
        else if ( connectMode == SensorConnectMode.SETUP_SENSOR_RESET
                || connectMode == SensorConnectMode.SETUP_SENSOR_UPDATE_LICENSE_PLATE)
        {
            switchModeSafe(SensorConnectMode.DEFAULT_CONNECTION);
        }
    }

    /**
     * Posts the {@link EnvironmentStateEvent#SENSOR_CONNECTED} event with the MAC address of the sensor, unless it has already been reached.
     *
     * @param context       The current context
     * @param macAddress    The MAC address of the connected sensor
     */
    private void notifySensorConnected(final Context context, final String macAddress)
    {
        final long state = EnvironmentStateMachine.getInstance().getState();
        final EnvironmentStateEvent event = EnvironmentStateEvent.SENSOR_CONNECTED;
        // The event is posted only once. Later acks in the same state do not repeat it.
        if (EnvironmentStateEvent.isSet(state, event))
        {
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putString("MacAddress", macAddress);
        EnvironmentStateMachine.getInstance().postEvent(context, bundle, event);
    }

    /**
     * Handles flash update packages according to the transmission protocol for the flash update
     *
     * @param message The received package data
     */
    private void handleFirmwarePackage(final Bundle message) throws UnsupportedEncodingException
    {
        if (this.connectMode == SensorConnectMode.SETUP_SENSOR_FLASH)
        {
        	// A 2-byte payload is a short response and a 4-byte payload is a long one. Any other
        	// length is ignored without a reply. A missing array throws, and update turns that
        	// into a disconnect.
        	final byte[] data = message.getByteArray("SensorFlashResponse");

            // Short flash response
            if (data.length == 2)
            {
                this.handleFlashResponseShort(message);
            }
            // Long flash response
            else if (data.length == 4)
            {
                this.handleFlashResponseLong(message);
            }
        }
        else
        {
            // Flash packages arriving outside flash mode end the connection.
            this.connectionHandler.disconnect();
        }
    }
    
    /**
     * Creates a new {@link SensorFlash} object and sends the flash command to the sensor.
     *
     * @param context The current context
     */
    private void startFlashUpdate(final Context context)
    {
        // One updater is built per flash. switchMode drops it, and release() stops it.
        this.firmwareUpdater = new SensorFlash.FlashBuilder(context)
            .setManager(this.connectionHandler)
            .setMacAddress(this.sensorRequest.getMacAddress())
            .setTimeout(30L)
            .build();

        final PublishCommand flashCommand = new PublishCommand(PublishType.FLASH_UMS);
        this.sendMessage(
			   new PublishMessage.PublishMessageBuilder(
					   false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(flashCommand).build());
    }

    /**
     * Processes a flash response and sends the next flash package or disconnects the sensor.
     *
     * @param context       The current contextual state
     * @param response      The flash response
     */
    private void onFlashResponse(final Context context, final FlashResponse response)
    {
        if (response != null)
        {
            boolean disconnect = false;
            if (this.isFlashFinished(context, response))
            {
                disconnect = true;
            }
            else
            {
                try
                {
                    this.firmwareUpdater.loadFirmware(response);
                    this.sendSerializable(this.firmwareUpdater.read());
                }
                catch (final IOException | IllegalAccessException ex)
                {
                    // A failure to process or send a package ends the connection.
                    disconnect = true;
                }
            }

            if (disconnect)
            {
                this.connectionHandler.disconnect();
            }
        }
        else
        {
            // A missing response is treated as a failed interaction.
            this.onSensorInteractionFail();
        }
    }

    /**
     * Determine if the sensor's firmware is outdated.
     *
     * @param minorVersion   The minor version of the firmware.
     * @param mainVersion    The main version of the firmware
     * @return {@code true} if the Firmware is outdated, otherwise returns {@code false}
     */
    private boolean isFirmwareOutdated(final int minorVersion, final int mainVersion)
    {
        final AppServices appServices = AppServices.INSTANCE;
        // The main version decides; the minor version only when the main versions are equal. With a
        // minimum of 2.5, 3.1 is current and 2.4 outdated. Note the parameter order: minor first,
        // then main.
        return mainVersion < appServices.getAppStore().getSensorFirmwareMajorVersion()
                || mainVersion == appServices.getAppStore().getSensorFirmwareMajorVersion() && minorVersion < appServices.getAppStore().getSensorFirmwareMinorVersion();
    }


    /**
     * Evaluates the result code of a firmware update. On success the firmware update is marked as finished.
     *
     * @param statusCode        The result code of the firmware update
     * @param context           The current context
     * @return {@code true} if the sensor should be disconnected, otherwise returns {@code false}
     */
    private boolean handleFirmwareCode(final int statusCode, final Context context)
    {
        // A true result means the caller disconnects. Any code not listed below, or a null
        // context, leads to a disconnect.
        boolean disconnect = true;
        if (context != null)
        {
            switch (statusCode)
            {
                case 0:
                    // Only code 0 marks the firmware update as finished and refreshes the device
                    // cache.
                    disconnect = false;
                    environmentRecorder.postEvent(contextRef.get(), EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_FINISHED);
                    DeviceCacheManager.getInstance().refresh(context);
                    break;

                // 0xEF keeps the connection without marking the update finished and without
                // refreshing the device cache.
                case 0xEF:
                    disconnect = false;
                    break;

                default:
                    break;
            }
        }
        return disconnect;
    }

    /**
     * Sends a generated packet to the sensor.
     *
     * @param message The message to send
     */
    private boolean sendMessage(final PublishMessage message)
    {
        boolean sent = false;
        if (message != null)
        {
            try
            {
                // The result is true once the message serializes, whether or not a callback was
                // present to take the bytes.
                this.sendBytes(message.toBytes());
                sent = true;
            }
            catch (final Exception ex)
            {
                Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
            }
        }
        return sent;
    }

    /**
     * Serializes a {@link ByteSerializable} into a {@link ByteBuffer} and sends its bytes.
     *
     * @param message The package to send
     *
     * @return {@code true} if the package was serialized and passed on.
     */
    private boolean sendSerializable(ByteSerializable message)
    {
        boolean sent = false;

        if (message != null)
        {
            try
            {
                // The buffer is sized exactly to getSize(), so the whole backing array is the
                // packet. flip does not change what array() returns.
                final ByteBuffer consolidatedBuffer = ByteBuffer.allocate(message.getSize());
                message.writeTo(consolidatedBuffer);
                ((Buffer) consolidatedBuffer).flip();
                this.sendBytes(consolidatedBuffer.array());
                sent = true;
            }
            catch (final Exception ex)
            {
                Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
            }
        }

        return sent;
    }

    /**
     * Handles the acknowledge of a guest user deletion and continues with the next guest user or the normal connection.
     *
     * @param context The current context
     * @param publishQueue The queue with the remaining guest users to delete
     * @param publishAck The received acknowledge
     */
    private void onDeleteGuestResult(final Context context, final Queue publishQueue, final PublishAckMessage publishAck) throws DatabaseException
    {
        if (publishQueue != null && publishQueue.size() > 0 && publishAck != null)
        {
            // The ack is checked against the head entry before the head is polled, so queue order
            // must match the order in which deletions were sent.
            final boolean deleted = this.pollQueue(context, publishQueue, this.isGuestDeleteOk(context, publishAck));
            boolean success = false;
            if (deleted)
            {
                // Returns false when the queue is empty or when the next guest's account cannot be
                // found. Both cases fall back to a normal connect, and any remaining entries are
                // not sent.
                if (this.sendGuestDelete(this.contextRef.get(), publishQueue))
                {
                    success = true;
                }
                else if (this.switchMode(this.currentUser, SensorConnectMode.DEFAULT_CONNECTION))
                {
                    success = true;
                }
            }

            if (!success)
            {
                this.onSensorInteractionFail();
            }
        }
        else
        {
            this.onSensorInteractionFail();
        }
    }

    /**
     * Handles the acknowledge of the deletion of all guest users and switches back to the normal connection.
     *
     * @param context           The context as supplied by the caller.
     * @param publishAck        The acknowledge related to the delete all command.
     */
    private void onDeleteAllGuestResult(final Context context, final PublishAckMessage publishAck) throws DatabaseException
    {
        if (publishAck != null)
        {
            // Only a main user whose delete-all was acked with 0 becomes CREATED_GUEST. The switch
            // back to a normal connect happens regardless of the result.
            if (this.currentUser.getAccountType() == UserAccountType.MAIN_USER && this.isMainUserCreateGuest(context, publishAck))
            {
                UmdDbAdapter.getInstance(context).getAccountAdapter().updateAccountType(this.currentUser, UserAccountType.CREATED_GUEST);
            }

            if (!this.switchMode(this.currentUser, SensorConnectMode.DEFAULT_CONNECTION))
            {
                this.onSensorInteractionFail();
            }
        }
        else
        {
            this.onSensorInteractionFail();
        }
    }

    /**
     * Checks if the flashing can go on with the given flash response.
     *
     * @param context           Provides contextual information about the application environment/state.
     * @param flashResponse    The response with the flash result details.
     * @return {@code false} if the flashing can go on, otherwise {@code true}.
     */
    private boolean isFlashFinished(final Context context, final FlashResponse flashResponse)
    {
        boolean finished = true;
        if (context != null)
        {
            final int statusCode = flashResponse.getStatusCode();
            // Only these two status codes let the flash continue. Any other code, or a null
            // context, ends it, and onFlashResponse then disconnects.
            if (statusCode == 0x60 || statusCode == 0x61)
            {
                finished = false;
            }
        }

        return finished;
    }

    /**
     * Checks if the sensor accepted the deletion of the guest user.
     *
     * @param context       The current contextual state
     * @param publishAck    The received acknowledge
     * @return {@code true} if the return code is 0 or -21 or no context is available.
     */
    private boolean isGuestDeleteOk(final Context context, final PublishAckMessage publishAck)
    {
        boolean valid = true;
        if (context != null)
        {
            final int returnCode = publishAck.getReturnCode();
            // Both 0 and -21 count as an accepted deletion. Without a context, every code is
            // accepted.
            if (returnCode != -21 && returnCode != 0)
            {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Sends a delete guest user command for the first guest user in the queue.
     *
     * @param context The current context
     * @param publishQueue The queue with the remaining guest users to delete
     */
    private boolean sendGuestDelete(final Context context, final Queue publishQueue)
    {
        boolean success = false;

        // The head is only peeked, not removed. It must stay the guest whose deletion is in
        // flight, because pollQueue removes it when the publish ack arrives.
        final CorrelationIds polledGuest = (CorrelationIds) publishQueue.peek();

        if (polledGuest != null)
        {
            final UserAccount foundAccount = UmdDbQueries.getUserAccountById(context, polledGuest.getPrimaryId());
            if (foundAccount != null)
            {

            	final GuestUserDeleteMessage guestUserDeleteMessage =
                        new GuestUserDeleteMessage(foundAccount.getUserName());

            	success = this.sendMessage(
            			new PublishMessage.PublishMessageBuilder(
         					   false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(guestUserDeleteMessage).build());
            }
        }

        return success;
    }

    /**
     * Handles a short flash response of the sensor.
     *
     * @param message The received package data
     */
    private void handleFlashResponseShort(final Bundle message)
    {
        final SensorFlashResponse flashResponse = new SensorFlashResponse(message.getByteArray("SensorFlashResponse"));
    	
        // firmwareUpdater is null after any switchMode, so a short response arriving after a mode
        // change throws and leads to a disconnect through update.
        if (this.handleFirmwareCode(this.firmwareUpdater.handleMessage(flashResponse), this.contextRef.get()))
        {
            this.connectionHandler.disconnect();
        }
        else
        {
            try
            {
                // When no package is left, nothing is sent, and the long response is expected to
                // finish the update.
                if (this.firmwareUpdater.isRunning())
                {
                    this.sendSerializable(this.firmwareUpdater.read());
                }
            }
            catch (final IOException ex)
            {
                this.connectionHandler.disconnect();
            }
        }
    }

    /**
     * Sends the blink code contained in the given bundle to the sensor.
     *
     * @param message       The bundle with the blink code.
     */
    private void sendBlinkCode(final Bundle message)
    {
    	if(message != null && message.containsKey("blinkCode"))
    	{
	        try
	        {
	        	final ShowBlinkCodeMessage blinkPacket = new ShowBlinkCodeMessage(message);
	            this.sendMessage(
				   new PublishMessage.PublishMessageBuilder(
						   false, MQTTConstants.QoS.LOW, false, MQTTConstants.MessageType.PUBLISH).setPayload(blinkPacket).build());
	        }
	        catch (final Exception ex)
	        {
	            final String msg = (ex.getMessage() != null) ? ex.getMessage() : "onSensorErrorNotification: null";
	            Logger.info("AccessoryInteractionPrepare", msg);
	        }
    	}
    }
    
    /**
     * Sends the blink code matching a SIM or network event to the sensor.
     *
     * @param networkEvent The received event
     * @param data The event data
     */
    private void onSimOrNetworkEvent(final EnvironmentStateEvent networkEvent, Bundle data)
    {
        if (networkEvent != null)
        {
        	Bundle message = (data != null) ? data : new Bundle();

        	// A blink code already present in the event data takes precedence over the one derived
        	// from the event.
        	if(!message.containsKey("blinkCode"))
        	{
	        	// SIM valid and network available share SEQUENCE_0. Their negatives share
	        	// SEQUENCE_1.
	        	if(networkEvent == EnvironmentStateEvent.SIM_VALID || networkEvent == EnvironmentStateEvent.TELEPHONE_NETWORK_AVAILABLE)
	        	{
		            message.putInt("blinkCode", ShowBlinkCodeMessage.BlinkCode.SEQUENCE_0.getValue());
	        	}
	        	else if(networkEvent == EnvironmentStateEvent.SIM_INVALID || networkEvent == EnvironmentStateEvent.TELEPHONE_NETWORK_NOT_AVAILABLE)
	        	{
		            message.putInt("blinkCode", ShowBlinkCodeMessage.BlinkCode.SEQUENCE_1.getValue());
	        	}
        	}

            sendBlinkCode(message);
        }
    }

    /**
     * Stores the information of the connection ack in the sensor record and the support log.
     *
     * @param ackMessage The received connection ack
     */
    private void saveSensorLog(final SensorAckMessage ackMessage)
    {
    	final String uptime = String.valueOf(ackMessage.getUptime());
    	final String speed = String.valueOf(ackMessage.getSpeed());
    	final String firmwareMain = String.valueOf(ackMessage.getMainVersion());
    	final String firmwareMinor = String.valueOf(ackMessage.getMinorVersion());
    	final SensorRecord currentRecord = this.currentUser.getSensorRecord();

        // The builder starts from the current record, so fields not set here, such as MAC address,
        // status and timestamp, are carried over.
        final SensorRecord record = new SensorDataVO.SensorDataBuilder(currentRecord)
            .setUptime(uptime)
            .setSpeed(speed)
            .setMinorVersion(firmwareMinor)
            .setMainVersion(firmwareMain)
            .setUserAccount(this.currentUser)
            .build();
        this.currentUser.setSensorRecord(record);

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;

		serviceLocator.getNordaRexManager().recordLogEntry(System.currentTimeMillis(), NordaRexType.SENSOR_CONNECTED);

		Sensor sensor = new Sensor
        (
            (record.getRecordId() == null) ? 0L : record.getRecordId().intValue(),
            this.currentUser.getAccountId().intValue(),
            record.getTimestamp(),
            record.getSensorAddress(),
            record.getDeviceName(),
            record.getSensorModel(),
            record.getSerialNumber(),
            new SensorStateConverter().fromInt(record.getStatus().getCode()),
            record.getOperator(),
            record.getEnabled()
	    );
        
		// A negative return code stores the values as pending instead of updating the device
		// store, and the sensor is not registered.
		if(ackMessage.getReturnCode() < 0)
		{
			serviceLocator.getSensorProcessListener().updateSensorVersions(Long.valueOf(this.currentUser.getAccountId().intValue()), record.getOperator(), speed, uptime, firmwareMain, firmwareMinor);
		}
		else
		{
	    	final Context context = this.contextRef.get();
			serviceLocator.getSensorProcessListener().saveSensor(context, Long.valueOf(this.currentUser.getAccountId().intValue()), sensor);
	
			// A sensor not yet registered is registered right after its first non-negative ack.
			if(record.getEnabled() == false)
			{
				serviceLocator.getSensorProcessListener().startSensorRegistration(context, Long.valueOf(this.currentUser.getAccountId().intValue()), sensor);
		    }
		}
	}

	/**
     * Handles the acknowledge of a sensor reset.
     *
     * @param publishAck The received acknowledge
     */
    private void onResetResult(final PublishAckMessage publishAck)
    {
        if (publishAck != null)
        {
            // Only code 0 counts. A failed reset falls back to a normal connect instead of
            // disconnecting.
            if (this.isSuccessful(this.contextRef.get(), publishAck))
            {
                final SensorRecord existingRecord = UmdDbQueries.getSensorForAccount(this.contextRef.get(), this.currentUser);
                if (existingRecord != null)
                {
                    try
                    {
                        existingRecord.setStatus(SensorStatus.RESET);
                        // A failed database update is only logged, and the sensor is disconnected
                        // anyway.
                        UmdDbAdapter.getInstance(this.contextRef.get()).getSensorAdapter().update(existingRecord);
                    }
                    catch (final Exception ex)
                    {
                        Logger.warn("AccessoryInteractionPrepare", ex.getMessage());
                    }
                }
                this.connectionHandler.disconnect();
            }
            else
            {
                this.switchModeSafe(SensorConnectMode.DEFAULT_CONNECTION);
            }
        }
        else
        {
            this.onSensorInteractionFail();
        }
    }

    /**
     * Checks if the main user needs a firmware update or a license plate update of the sensor.
     *
     * @param foundUser     The currently connected user
     * @param ackMessage    The current status of the sensor as an acknowledge message
     */
    private void checkFirmwareNeeded(final UserAccount foundUser, final SensorAckMessage ackMessage)
    {
        final int returnCode = ackMessage.getReturnCode();
        if (foundUser.getAccountType() == UserAccountType.MAIN_USER)
        {
            // Only main users in the normal mode are checked. A flash takes precedence over a
            // license plate update.
            if (this.connectMode == SensorConnectMode.DEFAULT_CONNECTION
                    && returnCode >= 0
                    && EnvironmentStateEvent.isSet(environmentRecorder.getState(), EnvironmentStateEvent.SENSOR_CONNECTED))
            {
                if (this.isFirmwareOutdated(ackMessage.getMinorVersion(), ackMessage.getMainVersion()))
                {
                    this.switchModeSafe(SensorConnectMode.SETUP_SENSOR_FLASH);
                }
                else
                {
                    // Evaluate the need for pushing a registered license plate number to the sensor if the firmware is not outdated
                    this.checkLicensePlateUpdate(ackMessage);
                }
            }
        }
    }

    /**
     * Switches to the license plate update mode if the sensor reports no license plate.
     *
     * @param ackMessage    The current status of the sensor as an acknowledge message.
     */
    private void checkLicensePlateUpdate(final SensorAckMessage ackMessage)
    {
        try
        {
            final int licensePlate = ackMessage.getLicensePlateState();
            final int plateResult = ackMessage.getLicensePlateResult();
            // Both values must be 0 before the plate is pushed.
            if (licensePlate == 0 && plateResult == 0)
            {
                this.switchModeSafe(SensorConnectMode.SETUP_SENSOR_UPDATE_LICENSE_PLATE);
            }
        }
        catch (Exception ex)
        {
            Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
        }
    }

    /**
     * Removes the first guest user from the queue and, if the previous step succeeded, deletes its stored permission.
     *
     * @param context           The current context
     * @param publishQueue      current publish queue
     * @param previousResult    {@code false} means the previous step failed
     * @return {@code true} if a guest user has been taken from the queue and, if required, deleted.
     */
    private boolean pollQueue(final Context context, final Queue publishQueue, final boolean previousResult) throws DatabaseException
    {
        boolean success = false;
        if (publishQueue != null && publishQueue.size() > 0)
        {
            final CorrelationIds polledGuest = (CorrelationIds) publishQueue.poll();
            // When the sensor rejected the previous deletion, the head is still polled but its
            // stored permission is kept, and the step still counts as success. A database delete
            // that returns false leaves the head removed anyway and reports failure.
            if (previousResult == false || UmdDbAdapter.getInstance(context).getSensorActionAdapter().delete(polledGuest))
            {
                success = true;
            }
        }
        return success;
    }

    /**
     * Disconnects the sensor after a failed interaction.
     */
    private void onSensorInteractionFail()
    {
        Logger.debug("AccessoryInteractionPrepare", "onSensorInteractionFail()");
        this.connectionHandler.disconnect();
    }

    /**
     * Checks for the success code.
     *
     * @param context    The current context.
     * @param publishAck The received acknowledge
     * @return {@code true} if it was successful
     */
    private boolean isSuccessful(final Context context, final PublishAckMessage publishAck)
    {
        // A null context counts as failure here, unlike isGuestDeleteOk, which accepts it.
        return (context != null && publishAck.getReturnCode() == 0) ? true : false;
    }

    /**
     * Evaluates the acknowledge of the delete all guest command before the main user is updated.
     *
     * @param context       The current call
     * @param publishAck    The current publish acknowledge
     * @return {@code true} if the deletion was successful
     */
    private boolean isMainUserCreateGuest(final Context context, final PublishAckMessage publishAck)
    {
        return (context != null && publishAck.getReturnCode() == 0) ? true : false;
    }

    /**
     * Evaluates a sensor connection return code.
     *
     * @param ackMessage    The current acknowledge message for the sensor connection.
     * @param context       The current context
     * @return              {@code true} if the sensor should be disconnected, otherwise {@code false}
     */
    private boolean handleConnectionReturnCode(final SensorAckMessage ackMessage, final Context context)
    {
        final int returnCode = ackMessage.getReturnCode();

        // Code 1 keeps the connection and changes nothing.
        if (returnCode == 1)
        {
            return false;
        }

        // Code 3 is handled before the context check, so it works even without a context. Only a
        // main user switches to deleting all guests.
        if (returnCode == 3)
        {
            if (this.currentUser.getAccountType() == UserAccountType.MAIN_USER)
            {
                this.switchMode(this.currentUser, SensorConnectMode.SETUP_SENSOR_DELETE_ALL_GUEST_USER);
            }
            return false;
        }

        // Without a context, every code from here on keeps the connection.
        if (context != null)
        {
            // The caller never passes 0 here, so this branch handles negative codes only. All of
            // them delay scanning, add the sensor to the compatibility list and disconnect.
            if (returnCode <= 0)
            {
                // Only -2 also deletes the stored record of this sensor.
                if (returnCode == -2)
                {
                    deleteSensorRecord(context);
                }

                // Delay the sensor scanning and add this sensor to the compatibility list.
                Bundle environmentBundle = ScanDelayRequest.Factory.toBundle(BluetoothScanDelayType.INVALID_SENSOR_RETURN_CODE);
                this.environmentRecorder.postEvent(context, environmentBundle, EnvironmentStateEvent.DELAY_SENSOR_SCANNING);

                environmentBundle = new Bundle();
                environmentBundle.putString("macAddress", this.currentUser.getSensorRecord().getOperator());
                this.environmentRecorder.postEvent(context, environmentBundle, EnvironmentStateEvent.SENSOR_ADD_TO_COMPAT_LIST);

                return true;
            }

            // Guest connection denied
            if (returnCode == 4)
            {
                // Code 4 delays the next scan but keeps the current connection.
                final Bundle environmentBundle = ScanDelayRequest.Factory.toBundle(BluetoothScanDelayType.FIRST_GUEST_CONNECT_DENIED);
                this.environmentRecorder.postEvent(context, environmentBundle, EnvironmentStateEvent.DELAY_SENSOR_SCANNING);
                return false;
            }

            // Every remaining code except 2 leads to a disconnect. Code 2 behaves like 3, but only
            // when a context is available.
            if (returnCode != 2)
            {
                return true;
            }

            if (this.currentUser.getAccountType() == UserAccountType.MAIN_USER)
            {
                this.switchMode(this.currentUser, SensorConnectMode.SETUP_SENSOR_DELETE_ALL_GUEST_USER);
            }
        }
        return false;
    }


    /**
     * Evaluates the license plate update result and switches back to the normal connection.
     *
     * @param publishAck    The result of a license plate update operation.
     */
    private void onLicensePlateResult(final PublishAckMessage publishAck)
    {
        // Finish the license plate update and return to normal state.
    	String errorCode = null;

        if(publishAck != null)
        {
	    	switch(publishAck.getReturnCode())
	    	{
				case 0:
				break;
	
	    		case -19:
	    		errorCode = "UNKNOWN_ERROR";
	    		break;
	
	    		case -16:
	    		errorCode = "UNAUTHORIZED";
	    		break;
	
	    		case -15:
	    		errorCode = "SETUP_ACTION_IN_WRONG_MODE";
	    		break;
	
	    		default:
	    		errorCode = "Unknown Error";
	    		break;
	    	}


	    	if(errorCode == null)
	    	{
	    		Logger.debug("AccessoryInteractionPrepare", "Successfully updated license plate");
	    	}
	    	else
	    	{
	    		Logger.debug("AccessoryInteractionPrepare", "Failed to update license plate, return code: " + errorCode);
	    	}
        }

        // Runs even when the ack is null. Error codes are only logged and never stop the switch
        // back.
        this.switchMode(this.currentUser, SensorConnectMode.DEFAULT_CONNECTION);
    }
    
    /**
     * Switches to a specific connection mode.
     *
     * @param targetMode    The target mode to switch to.
     * @return {@code true} if the switch was successfully, otherwise this method returns {@code false}
     *
     */
    public boolean switchModeSafe(final SensorConnectMode targetMode)
    {
    	boolean success;
    	try
    	{
    		success = this.switchMode(this.currentUser, targetMode);
    	}
    	catch(final Exception ex)
    	{
    		// Covers exceptions that switchMode does not catch, such as a non-numeric company id.
    		success = false;
    		Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
    	}
    	return success;
    }

    /**
     * Processes received {@link EventMessage} from {@link EnvironmentStateMachine}.
     *
     * @param sender Sender of the event
     * @param object The actual message
     */
    @Override
	public void update(final Observable sender, final Object object)
    {
        if (object instanceof Message)
        {
            try
            {
	        	EventMessage update = (EventMessage) ((Message) object).obj;
	
	        	if(update != null)
	        	{
	        		EnvironmentStateEvent event = update.getEvent();
	
		            switch(event)
		            {
			        	// When the sensor has been successfully connected to the application, analyse sensor info package
			        	// and persists the relevant information.
		            	case SENSOR_CONNECTION_ACK:
		        		{
				            final SensorAckMessage ackMessage = new SensorAckMessage.SensorAckMessageBuilder(((Message) object).getData()).build();
				        	// Must run before onConnectionAck. It replaces currentUser's sensor
				        	// record with one holding the versions from this ack, and that record
				        	// is what the next line passes on.
				        	this.saveSensorLog(ackMessage);
				        	final Queue currentQueue = this.pendingQueue;
				        	this.onConnectionAck(this.connectMode, currentQueue, this.currentUser, this.currentUser.getSensorRecord(), ackMessage);
				        	// Runs after onConnectionAck, so it reads the mode onConnectionAck may
				        	// have just switched to. It only acts once SENSOR_CONNECTED has been
				        	// reached.
				        	this.checkFirmwareNeeded(this.currentUser, ackMessage);
				        	break;
		        		}
		        		
						case SENSOR_PUBLISH_ACK:
	        			{
	    					onPublishAck(this.connectMode, this.pendingQueue, ((Message) object).getData());
	        				break;
	        			}
		        		
		        	// If NetworkStatus is valid.
		        	case TELEPHONE_NETWORK_AVAILABLE:
		        	case SIM_VALID:
		        	// If NetworkStatus is invalid.
		        	case TELEPHONE_NETWORK_NOT_AVAILABLE:
		        	case SIM_INVALID:
	        		{
		        		// Blink codes are suppressed once a firmware update has started.
		        		if (!EnvironmentStateEvent.isSet(environmentRecorder.getState(), EnvironmentStateEvent.SENSOR_FIRMWARE_UPDATE_STARTED))
		                {
		                	this.onSimOrNetworkEvent(event, ((Message) object).getData());
		                }
		        		break;
	        		}
		
	        		case SENSOR_FIRMWARE_UPDATE_PACKAGE:
	    			{
				        handleFirmwarePackage(((Message) object).getData());
	    				break;
	    			}
	            	
	    			case WATCHDOG_TRIGGER:
				    {
				        sendWatchdogPing();
				        break;
				    }
	    			
		        	case INTERNATIONAL_POSITION:
		        	{
		        		this.onInternationalPosition();
	                    break;
		        	}
		        	
	    			default:
	    				break;
		            }
	        	}
            }
            catch (final Exception ex)
            {
                Logger.error("AccessoryInteractionPrepare", ex.getMessage(), ex);
                // Any exception while handling an event drops the connection. This includes a null
                // flash payload, a missing flash updater or a missing user id.
                this.connectionHandler.disconnect();
            }
        }
    }

    private void onInternationalPosition()
    {
        Logger.warn("AccessoryInteractionPrepare", "International position. Force sensor disconnect");
        // Positions abroad always end the connection.
        this.connectionHandler.disconnect();
    }
    
    /**
     * Handles a long flash response of the sensor.
     *
     * @param message The received package data
     */
    private void handleFlashResponseLong(final Bundle message)  throws UnsupportedEncodingException
    {
        // The updater is stopped before the result is parsed, so it ends even when parsing throws.
        this.firmwareUpdater.stop();
        final PublishMessage publishMessage = new PublishMessage.PublishMessageBuilder(message.getByteArray("SensorFlashResponse")).build();

        final FirmwareUpdateResult flashResult = new FirmwareUpdateResult(publishMessage.getPayload());
        if (this.handleFirmwareCode(flashResult.getResultCode(), this.contextRef.get()))
        {
            this.connectionHandler.disconnect();
        }
        else
        {
            // After a successful or 0xEF result, the updater's record, the flashed firmware
            // version for this sensor's MAC address, is written to the stored sensor. A
            // database failure is only logged.
            final SensorRecord firmwareRecord = this.firmwareUpdater.createFirmwareRecord();
            if (firmwareRecord != null)
            {
                try
                {
                    UmdDbAdapter.getInstance(this.contextRef.get()).getSensorAdapter().updateFirmware(firmwareRecord);
                }
                catch (final DatabaseException ex)
                {
                    Logger.warn("AccessoryInteractionPrepare", ex.getMessage());
                }
            }
        }

    }


}
