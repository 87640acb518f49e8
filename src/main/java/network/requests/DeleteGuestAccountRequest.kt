package network.requests

import com.google.gson.annotations.SerializedName
import de.weltalor.umd.layer.model.network.request.RequestType

/**
 * Requests deletion of a guest account.
 */
internal class DeleteGuestAccountRequest(
    @SerializedName("accountID") @JvmField private val accountId: String,
    @SerializedName("securityToken") @JvmField private val securityToken: String,
    @SerializedName("guestAccountID") @JvmField private val guestAccountId: String
) : NetworkRequest(RequestType.DELETE_GUEST_ACCOUNT)
