package app.rpc

import app.dto.SendCarLicensePlateResponse
import network.requests.SendCarLicensePlateRequest

interface SearchHandler : BaseHandler {

    /**
     * Receives the response to a SendCarLicensePlateRequest; failures go to onError.
     */
    fun handleSearch(request: SendCarLicensePlateRequest, response: SendCarLicensePlateResponse)
}
