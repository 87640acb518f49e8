package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType
import services.AppServices

/**
 * Fetches pending push messages from the backend.
 */
internal class GetPushMessagesRequest(
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("appDeviceID") @JvmField private val appDeviceId: String = AppServices.appInfo().appDeviceId(),
    @SerializedName("lastTimestamp") @JvmField private val lastTimestamp: Long =
        AppServices.appInfo().lastTimestamp()
) : NetworkRequest(RequestType.GET_PUSH_MESSAGES)
