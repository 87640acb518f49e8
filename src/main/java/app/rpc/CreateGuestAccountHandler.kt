/*
 * Callback for a create-guest-account request that receives the new guest credentials; failures go
 * to onError.
 */
package app.rpc

import app.dto.GuestAccountCredentials
import network.requests.CreateGuestAccountRequest

interface CreateGuestAccountHandler : BaseHandler {

    fun handleCreateGuestAccount(request: CreateGuestAccountRequest, response: GuestAccountCredentials)
}
