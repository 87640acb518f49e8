package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Requests deletion of a guest account.
 */
class DeleteGuestAccountRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("guestAccountID") private val guestAccountId: String
) : NetworkRequest(RequestType.DELETE_GUEST_ACCOUNT)
