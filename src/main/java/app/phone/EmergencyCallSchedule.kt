package app.phone

import android.content.Context
import android.location.LocationManager
import app.di.ServiceLocator
import app.dto.EventRecord
import app.errors.RequestErrorMessage
import app.rpc.SendFunctionTestEmergencyMessageHandler
import app.telemetry.LocationDataImpl
import country.CountryIdentificationService
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.util.EventActivation
import de.weltalor.umd.util.EventType
import de.weltalor.umd.vo.EmergencyEventDataVO
import exceptions.DatabaseException
import util.PhoneDialer
import logging.Logger
import network.requests.NetworkRequest
import network.requests.SendFunctionTestEmergencyMessageRequest
import services.AppServices

/**
 * The emergency and breakdown calls. schedule stores the event with its place; scheduleCall dials
 * the number for its type and reports the event to the backend; sendNotification only reports it;
 * cancelCall marks the last event of a type that this process scheduled as cancelled.
 */
class EmergencyCallSchedule private constructor() : SendFunctionTestEmergencyMessageHandler {

    private val scheduled = HashMap<EventType, EmergencyEventDataVO>()

    /**
     * The event is stored where the country detection last located the phone, with the active
     * account's licence plate.
     */
    fun schedule(event: EmergencyEventDataVO, context: Context) {
        CountryIdentificationService.getInstance().getCurrentCoordinate()?.let {
            event.setLocation(LocationDataImpl.LocationDataBuilder().setLatitude(it.y).setLongitude(it.x)
                .setLocationDate(event.eventDate).setProvider(LocationManager.GPS_PROVIDER).build())
        }
        event.setVehicleRegistrationMark(ServiceLocator.accountService.getActiveAccount()?.licensePlate)
        try {
            UmdDbAdapter.getInstance(context).emergencyEventAdapter.save(event)
            scheduled[event.eventContextId] = event
        } catch (e: DatabaseException) {
            // The call must go out even when the event cannot be stored.
            Logger.error(TAG, e.message, e)
        }
    }

    fun scheduleCall(activation: EventActivation, type: EventType, context: Context) {
        PhoneDialer.dial(context, context.getString(
            if (type == EventType.BREAKDOWN) R.string.breakdown_call_number else R.string.emergency_call_number))
        report(activation, type, context)
    }

    fun sendNotification(type: EventType, context: Context) {
        report(EventActivation.MANUAL, type, context)
    }

    fun cancelCall(type: EventType, context: Context) {
        val event = scheduled.remove(type) ?: return
        event.setCancelled(true)
        UmdDbAdapter.getInstance(context).emergencyEventAdapter.setCancelled(event)
    }

    /** Sends the event to the backend's emergency request, as the function test sends its own. */
    private fun report(activation: EventActivation, type: EventType, context: Context) {
        val now = System.currentTimeMillis()
        val request = SendFunctionTestEmergencyMessageRequest(AppServices.appStore.deviceId,
            AppServices.appStore.securityToken, activation == EventActivation.AUTOMATIC, type, now, now, 62)
        AppServices.network().sendFunctionTestMessage(request, context, this)
    }

    override fun handleSendFunctionTestEmergencyMessage(request: SendFunctionTestEmergencyMessageRequest, response: EventRecord) {
        Logger.info(TAG, "emergency request answered")
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        Logger.error(TAG, "emergency request failed")
    }

    companion object {
        private const val TAG = "EmergencyCallSchedule"

        private val instance = EmergencyCallSchedule()

        @JvmStatic
        fun get(): EmergencyCallSchedule = instance
    }
}
