package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Registers a sensor.
 */
class RegisterSensorRequest(
    @SerializedName("accountID") val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("sensorEmbeddedID") val sensorEmbeddedId: String,
    @SerializedName("sensorHardwareVersion") private val sensorHardwareVersion: String?,
    @SerializedName("sensorFirmwareVersion") private val sensorFirmwareVersion: String?,
    @SerializedName("deviceManufacturerID") private val deviceManufacturerId: Int =
            AppServices.appInfo().sensorManufacturerId(),
    @SerializedName("deviceModelID") private val deviceModelId: Int = AppServices.appInfo().sensorModelId()
) : NetworkRequest(RequestType.REGISTER_SENSOR)
