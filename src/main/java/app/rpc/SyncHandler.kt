package app.rpc

import app.dto.VehicleAccessToken
import network.requests.RegisterSmartphoneRequest
import org.json.JSONException

interface SyncHandler : BaseHandler {

    /**
     * JSONException is declared so Java callers must catch it.
     */
    @Throws(JSONException::class)
    fun handleSync(request: RegisterSmartphoneRequest, response: VehicleAccessToken)
}
