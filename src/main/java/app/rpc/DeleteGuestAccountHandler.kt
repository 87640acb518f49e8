/*
 * Callback for a delete-guest-account request that receives its response; failures arrive through
 * the inherited onError.
 */
package app.rpc

import app.dto.DeleteGuestAccountResponse
import network.requests.DeleteGuestAccountRequest

interface DeleteGuestAccountHandler : BaseHandler {

    fun handleDeleteGuestAccount(request: DeleteGuestAccountRequest, response: DeleteGuestAccountResponse)
}
