package app.rpc

import app.dto.DeleteGuestAccountResponse
import network.requests.DeleteGuestAccountRequest

interface SettingsHandler : BaseHandler {

    /**
     * Receives the DeleteGuestAccountResponse for a DeleteGuestAccountRequest; failures go to
     * onError.
     */
    fun handleSettings(request: DeleteGuestAccountRequest, response: DeleteGuestAccountResponse)
}
