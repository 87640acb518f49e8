/*
 * Implements local sensor storage and backend registration for an account. startSensorRegistration
 * sends a request with this service as the handler, and the network layer later calls back into
 * onError or handleRegisterSensor. Both callbacks go through markSensorRegistration, which maps
 * the server account ID back to a local account and flags the stored sensor. saveSensor inserts or
 * replaces a sensor keyed by account and MAC address and, for a new sensor only, posts the
 * registration event, logs it and starts the notification sender.
 */
package sensor.process

import android.content.Context
import app.di.ServiceLocator
import app.dto.RegisterSensorResponse
import environment.EnvironmentStateMachine
import app.errors.RequestErrorMessage
import logging.Logger
import network.requests.NetworkRequest
import network.requests.RegisterSensorRequest
import app.rpc.RegisterSensorHandler
import app.sensor.Sensor
import services.AppServices
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType
import de.weltalor.umd.layer.model.network.request.RequestType
import de.weltalor.umd.statehandler.EnvironmentStateEvent

class SensorProcessService : SensorProcessListener, RegisterSensorHandler {
    companion object {
        private const val TAG = "SensorProcessService"
    }

    override fun hasSensors(accountSID: Long): Boolean {
        return AppServices.appStore.sensorRepository.existsByAccountSid(accountSID)
    }

    override fun startSensorRegistration(context: Context, accountSID: Long, sensor: Sensor) {
        // The server account ID and security token are looked up by the local SID and identify the
        // account in the request.
        val accountId = AppServices.appStore.getServerAccountIdFor( accountSID )
        val securityToken = AppServices.appStore.getSecurityTokenFor( accountSID )

        // The firmware version is sent as "major.minor"; for example, major "3" and minor "12"
        // become "3.12".
        val registerSensorRequest = RegisterSensorRequest(accountId, securityToken, sensor.macAddress, sensor.hardwareVersion, sensor.firmwareVersionMajor + "." + sensor.firmwareVersionMinor)
        // Sends asynchronously. The result comes back to this service through onError or
        // handleRegisterSensor, which then marks the sensor.
        AppServices.network().registerSensor(registerSensorRequest, context, this)
    }

    override fun updateSensorVersions(accountSID: Long, macAddress: String, protocolVersion: String,
                                      hardwareVersion: String, firmwareMajorVersion: String, firmwareMinorVersion: String) {
        AppServices.appStore.sensorRepository.apply {
            // A sensor that is not stored for this account is left alone without any error.
            if (this.existsByAccountSidAndMacAddress( accountSID, macAddress )) {
                val sensor = this.findByAccountSidAndMacAddress( accountSID, macAddress )
                sensor.protocolVersion = protocolVersion
                sensor.hardwareVersion = hardwareVersion
                sensor.firmwareVersionMajor = firmwareMajorVersion
                sensor.firmwareVersionMinor = firmwareMinorVersion
                this.update( sensor )
            }
        }
    }

    override fun saveSensor(context: Context, accountSID: Long, sensor: Sensor): Boolean {
        AppServices.appStore.sensorRepository.apply {
            // A sensor counts as new when no stored sensor for this account has the same MAC
            // address.
            val newSensor = !this.existsByAccountSidAndMacAddress(accountSID, sensor.macAddress)
            if (!newSensor) {
                // Giving the incoming sensor the stored row's sid lets the insert target that
                // existing row.
                sensor.sid = this.findByAccountSidAndMacAddress( accountSID, sensor.macAddress ).sid
            }
            this.insert( sensor )
            // Registration side effects run only on the first save of a MAC address, not when an
            // existing sensor is saved again.
            if (newSensor) {
                EnvironmentStateMachine.getInstance().postEvent(context, EnvironmentStateEvent.SENSOR_SUCCESSFULLY_REGISTERED_IN_APP, EnvironmentStateEvent.SENSOR_REGISTRATION_NOT_INITIATED)
                ServiceLocator.nordaRexManager.recordLogEntry(System.currentTimeMillis(), NordaRexType.SENSOR_REGISTERED)
                ServiceLocator.notificationSender.start(context)
            }

            // The result is always true; no path in this method returns false.
            return true
        }
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        // The error text is built from the application context, which must be set by now for the
        // non-null assertion.
        Logger.warn(TAG, "Received ${errorResponse.getErrorMessage(UMDApplication.appContext.get()!!)}")
        if (request.requestType == RequestType.REGISTER_SENSOR) {
            // Mark the sensor as not registered in the backend
            request as RegisterSensorRequest
            // The request's sensorEmbeddedId is passed as the MAC address used to find the stored
            // sensor.
            markSensorRegistration(false, request.accountId, request.sensorEmbeddedId)
        }
    }

    override fun handleRegisterSensor(request: RegisterSensorRequest, response: RegisterSensorResponse) {
        markSensorRegistration(true, request.accountId, request.sensorEmbeddedId)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun markSensorRegistration(successful: Boolean, accountID: String, macAddress: String) {
        AppServices.appStore.apply {
            val store = sensorRepository
            // The server account ID from the request is mapped back to the local SID that keys the
            // sensor repository.
            val accountSid = profileStore.getAccountByAccountId( accountID ).sid
            if (store.existsByAccountSidAndMacAddress( accountSid, macAddress )) {
                // The sensor can be deleted between the existence check and the lookup; the catch
                // logs that case instead of letting it propagate.
                try {
                    val sensor = store.findByAccountSidAndMacAddress( accountSid, macAddress )
                    sensor.registeredInBackend = successful
                    store.update(sensor)
                } catch (e: Exception) {
                    Logger.error(TAG, "Sensor already deleted: $macAddress", e)
                }
            } else {
                Logger.warn(TAG, "Sensor does not exist (anymore): $macAddress")
            }
        }
    }
}
