/*
 * Callback that receives a TimestampRecord for a push-reference update; failures go to onError.
 */
package app.rpc

import app.dto.TimestampRecord
import network.requests.UpdatePushReferenceRequest

interface UpdatePushReferenceHandler : BaseHandler {

    fun handleUpdatePushReference(request: UpdatePushReferenceRequest, response: TimestampRecord)
}
