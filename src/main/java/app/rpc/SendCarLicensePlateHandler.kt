/*
 * Callback that receives the response to a licence-plate send request; failures arrive through the
 * inherited onError.
 */
package app.rpc

import app.dto.SendCarLicensePlateResponse
import network.requests.SendCarLicensePlateRequest

interface SendCarLicensePlateHandler : BaseHandler {

    fun handleSendCarLicensePlate(request: SendCarLicensePlateRequest, response: SendCarLicensePlateResponse)
}
