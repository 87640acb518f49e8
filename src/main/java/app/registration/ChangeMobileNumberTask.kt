package app.registration

import android.content.Context
import app.dto.VehicleAccessToken
import app.errors.RequestErrorMessage
import app.rpc.RegisterSmartphoneHandler
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import network.requests.NetworkRequest
import network.requests.RegisterSmartphoneRequest
import services.AppServices

/**
 * Changes the active account's mobile number: the smartphone is registered again with the new
 * number, the account proving itself with its security token. The new number then awaits the
 * function test.
 */
class ChangeMobileNumberTask(
    private val applicationContext: Context,
    private val deviceID: String,
    private val securityToken: String,
    private val newMobileNumber: String,
    private val processCallback: ValidationCallback
) : RegisterSmartphoneHandler {

    fun execute() {
        val request = RegisterSmartphoneRequest(deviceID, securityToken, mobileNumber = newMobileNumber)
        AppServices.network().registerSmartphone(request, applicationContext, this)
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        processCallback.onValidationFailed(errorResponse.getErrorMessage(applicationContext))
    }

    /**
     * The backend answers with a new security token, which replaces the active account's one.
     */
    override fun handleRegisterSmartphone(request: RegisterSmartphoneRequest, response: VehicleAccessToken) {
        AppServices.appStore.setMobileNumber(newMobileNumber)
        AppServices.appStore.simId = AppServices.phoneService.getSessionToken(applicationContext)!!
        AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.NOT_VERIFIED
        AppServices.appStore.saveSecurityToken(AppServices.appStore.accountSid, response.securityToken!!)
        processCallback.onValidated()
    }
}
