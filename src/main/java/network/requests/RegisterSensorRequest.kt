package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Registers a sensor.
 */
internal class RegisterSensorRequest(
    @SerializedName("accountID") val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("sensorEmbeddedID") val sensorEmbeddedId: String,
    @SerializedName("sensorHardwareVersion") @JvmField private val sensorHardwareVersion: String?,
    @SerializedName("sensorFirmwareVersion") @JvmField private val sensorFirmwareVersion: String?,
    @SerializedName("deviceManufacturerID") @JvmField private val deviceManufacturerId: Int =
            AppServices.appInfo().sensorManufacturerId(),
    @SerializedName("deviceModelID") @JvmField private val deviceModelId: Int = AppServices.appInfo().sensorModelId()
) : NetworkRequest(RequestType.REGISTER_SENSOR)
