package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Starts the creation of a guest account for the guest account alias.
 */
class CreateGuestAccountRequest(
    @SerializedName("accountID") private val accountId: String,
    @SerializedName("securityToken") private val securityToken: String,
    @SerializedName("guestAccountAlias") private val guestAccountAlias: String
) : NetworkRequest(RequestType.CREATE_GUEST_ACCOUNT)
