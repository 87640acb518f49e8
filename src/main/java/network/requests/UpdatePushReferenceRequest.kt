package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Sets a new push reference.
 */
class UpdatePushReferenceRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("newPushReference") private val newPushReference: String,
    @SerializedName("sensorInformationList") private val sensorInformationList: Array<SensorInformation>,
    @SerializedName("appDeviceID") private val appDeviceId: String = AppServices.appInfo().appDeviceId(),
    @SerializedName("osVersion") private val osVersion: String = AppServices.appInfo().osVersion(),
    @SerializedName("appVersion") private val appVersion: String = AppServices.appInfo().appVersion()
) : NetworkRequest(RequestType.UPDATE_PUSH_REFERENCE)
