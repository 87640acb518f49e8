package app.rpc

import app.dto.GuestAccountCredentials
import network.requests.CreateGuestAccountRequest

interface ProfileHandler : BaseHandler {

    /**
     * Receives the guest account credentials returned for a CreateGuestAccountRequest.
     */
    fun handleProfile(request: CreateGuestAccountRequest, response: GuestAccountCredentials)
}
