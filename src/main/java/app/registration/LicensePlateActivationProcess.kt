/*
 * Sends a three-part license plate to the server. When the server accepts it, the plate is stored
 * on the active account and the stored activation state moves on. activate sends the request with
 * this object as handler. The network layer then calls onError, which only reports a message, or
 * handleSendCarLicensePlate.
 */
package app.registration

import account.dao.Account
import android.content.Context
import app.dto.SendCarLicensePlateResponse
import app.errors.RequestErrorMessage
import app.rpc.SendCarLicensePlateHandler
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import network.requests.NetworkRequest
import network.requests.SendCarLicensePlateRequest
import services.AppServices

/**
 * Process for sending a new license plate registration request.
 */
class LicensePlateActivationProcess(
    private val applicationContext: Context,
    private val activeAccount: Account,
    private val licensePlatePart1: String,
    private val licensePlatePart2: String,
    private val licensePlatePart3: String,
    private val processCallback: ActivationCallback
) : SendCarLicensePlateHandler {

    fun activate() {
        sendActivationRequest()
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        val displayedMessage = errorResponse.getErrorMessage(this.applicationContext)
        processCallback.onActivationFailed(displayedMessage)
    }

    override fun handleSendCarLicensePlate(
        request: SendCarLicensePlateRequest,
        response: SendCarLicensePlateResponse
    ) {
        saveLicensePlate()
        // Set after the plate is saved and before the callback, so whatever the callback starts
        // already sees FUNCTION_TEST.
        AppServices.appStore.activationState = ActivationState.FUNCTION_TEST
        processCallback.onActivationSucceeded()
    }

    private fun sendActivationRequest() {
        val authParams = AppServices.appStore
        // Authentication uses the store's deviceId and securityToken, not fields of activeAccount.
        val accountID = authParams.deviceId
        val credentials = authParams.securityToken
        val command =
            SendCarLicensePlateRequest(
                accountID, credentials, this.licensePlatePart1, this.licensePlatePart2,
                this.licensePlatePart3
            )
        AppServices.network().sendLicensePlate(command, this.applicationContext, this)
    }

    private fun saveLicensePlate() {
        // Only the first two parts are separated by a hyphen: parts "AB", "CD" and "123" give
        // "AB-CD123".
        val formattedLicensePlate: String =
            this.licensePlatePart1 + "-" + this.licensePlatePart2 + this.licensePlatePart3
        this.activeAccount.licensePlate = formattedLicensePlate
        AppServices.appStore.profileStore.updateAccount(this.activeAccount)
    }
}
