/*
 * Error callback that takes the failed request and its error message.
 */
package app.rpc

import app.errors.RequestErrorMessage
import network.requests.NetworkRequest

interface BaseHandler {

    fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage)
}
