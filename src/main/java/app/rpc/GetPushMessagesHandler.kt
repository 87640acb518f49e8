/*
 * Callback that receives the message list returned for a push-message request; failures go to
 * onError.
 */
package app.rpc

import app.dto.MessageListResponse
import network.requests.GetPushMessagesRequest

interface GetPushMessagesHandler : BaseHandler {

    fun handleGetPushMessages(request: GetPushMessagesRequest, response: MessageListResponse)
}
