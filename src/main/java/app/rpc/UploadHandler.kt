package app.rpc

import app.dto.GuestAccountListResponse
import network.requests.RetrieveGuestAccountsRequest

interface UploadHandler : BaseHandler {

    /**
     * Receives the GuestAccountListResponse for a RetrieveGuestAccountsRequest; failures go to
     * onError.
     */
    fun handleUpload(request: RetrieveGuestAccountsRequest, response: GuestAccountListResponse)
}
