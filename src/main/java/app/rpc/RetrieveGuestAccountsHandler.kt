/*
 * Callback that receives the guest account list for a retrieval request; failures arrive through
 * onError.
 */
package app.rpc

import app.dto.GuestAccountListResponse
import network.requests.RetrieveGuestAccountsRequest

interface RetrieveGuestAccountsHandler : BaseHandler {

    fun handleRetrieveGuestAccounts(request: RetrieveGuestAccountsRequest, response: GuestAccountListResponse)
}
