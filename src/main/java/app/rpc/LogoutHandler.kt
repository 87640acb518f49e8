package app.rpc

import app.dto.RegisterSensorResponse
import network.requests.RegisterSensorRequest

interface LogoutHandler : BaseHandler {

    /**
     * Receives the RegisterSensorResponse for a RegisterSensorRequest; failures go to onError.
     */
    fun handleLogout(request: RegisterSensorRequest, response: RegisterSensorResponse)
}
