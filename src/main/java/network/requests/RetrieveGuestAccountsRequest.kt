package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Requests the current registered guest accounts.
 */
class RetrieveGuestAccountsRequest(
    @SerializedName("accountID") val accountId: String,
    @SerializedName("securityToken") private val securityToken: String
) : NetworkRequest(RequestType.RETRIEVE_GUEST_ACCOUNTS)
