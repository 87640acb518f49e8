package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Sets a new push reference.
 */
internal class UpdatePushReferenceRequest(
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("newPushReference") @JvmField private val newPushReference: String,
    @SerializedName("sensorInformationList") @JvmField private val sensorInformationList: Array<SensorInformation>,
    @SerializedName("appDeviceID") @JvmField private val appDeviceId: String = AppServices.appInfo().appDeviceId(),
    @SerializedName("osVersion") @JvmField private val osVersion: String = AppServices.appInfo().osVersion(),
    @SerializedName("appVersion") @JvmField private val appVersion: String = AppServices.appInfo().appVersion()
) : NetworkRequest(RequestType.UPDATE_PUSH_REFERENCE)
