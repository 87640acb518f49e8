package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Fetches pending push messages from the backend.
 */
class GetPushMessagesRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("appDeviceID") private val appDeviceId: String = AppServices.appInfo().appDeviceId(),
    @SerializedName("lastTimestamp") private val lastTimestamp: Long =
        AppServices.appInfo().lastTimestamp()
) : NetworkRequest(RequestType.GET_PUSH_MESSAGES)
