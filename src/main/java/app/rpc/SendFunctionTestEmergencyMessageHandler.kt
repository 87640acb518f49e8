/*
 * Callback that receives an EventRecord for a function-test emergency message request;
 * implementations may throw UnsupportedEncodingException, so callers must handle it.
 */
package app.rpc

import app.dto.EventRecord
import network.requests.SendFunctionTestEmergencyMessageRequest
import java.io.UnsupportedEncodingException

interface SendFunctionTestEmergencyMessageHandler : BaseHandler {

    @Throws(UnsupportedEncodingException::class)
    fun handleSendFunctionTestEmergencyMessage(request: SendFunctionTestEmergencyMessageRequest, response: EventRecord)
}
