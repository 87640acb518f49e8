package app.rpc

import app.dto.TimestampRecord
import network.requests.UpdatePushReferenceRequest

interface NotificationHandler : BaseHandler {

    /**
     * Receives a TimestampRecord for an UpdatePushReferenceRequest; failures go to onError.
     */
    fun handleNotification(request: UpdatePushReferenceRequest, response: TimestampRecord)
}
