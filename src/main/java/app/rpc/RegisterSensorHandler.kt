/*
 * Callback that receives the response to a sensor registration request; failures go to onError.
 */
package app.rpc

import app.dto.RegisterSensorResponse
import network.requests.RegisterSensorRequest

interface RegisterSensorHandler : BaseHandler {

    fun handleRegisterSensor(request: RegisterSensorRequest, response: RegisterSensorResponse)
}
