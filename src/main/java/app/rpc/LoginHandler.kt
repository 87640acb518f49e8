package app.rpc

import app.dto.MessageListResponse
import network.requests.GetPushMessagesRequest

interface LoginHandler : BaseHandler {

    /**
     * Receives a MessageListResponse for a GetPushMessagesRequest; failures go to onError.
     */
    fun handleLogin(request: GetPushMessagesRequest, response: MessageListResponse)
}
