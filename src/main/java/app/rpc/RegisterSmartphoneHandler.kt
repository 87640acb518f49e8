/*
 * Callback that receives a vehicle access token for a smartphone registration; implementations may
 * throw JSONException.
 */
package app.rpc

import app.dto.VehicleAccessToken
import network.requests.RegisterSmartphoneRequest
import org.json.JSONException

interface RegisterSmartphoneHandler : BaseHandler {

    @Throws(JSONException::class)
    fun handleRegisterSmartphone(request: RegisterSmartphoneRequest, response: VehicleAccessToken)
}
