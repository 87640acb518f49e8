/*
 * Registers the device's current push reference with the server. start() checks that the stored
 * accounts and the active account allow it, then asks the platform provider for a reference with
 * this object as callback; onPushReference stores a non-blank value and sends the update request,
 * again with this object as handler. The network layer then calls either handleUpdatePushReference
 * or onError, which end the run by telling the processCallback.
 */
package app.push.update

import android.content.Context
import app.di.ServiceLocator
import app.dto.TimestampRecord
import app.errors.RequestErrorMessage
import logging.Logger
import app.platform.Platform
import app.push.firebase.PushReferenceCallback
import app.rpc.UpdatePushReferenceHandler
import services.AppServices
import network.requests.NetworkRequest
import network.requests.UpdatePushReferenceRequest

class UpdatePushReferenceProcess(
    private val context: Context,
    private val processCallback: UpdatePushReferenceCallback
) : UpdatePushReferenceHandler, PushReferenceCallback {

    /**
     * Kept here because the network response in handleUpdatePushReference arrives later and needs the
     * token that was sent.
     */
    private var pushReference = ""

    private fun sendUpdateRequest() {
        AppServices.network().updatePushReference(
            UpdatePushReferenceRequest(
                AppServices.appStore.deviceId,
                AppServices.appStore.securityToken,
                pushReference,
                emptyArray()
            ),
            context,
            this
        )
    }

    fun start() {
        if (AppServices.appStore.profileStore.countActiveAccounts() == 0) {
            //do not request a push reference if no suitable accounts exist
            Logger.info("UpdatePushReferenceProcess", "Unable to update push reference. There are no valid accounts.")
            return
        }

        // A null active account also stops here, since null != true.
        if (ServiceLocator.accountService.getActiveAccount()?.isAvailable() != true) {
            Logger.info("UpdatePushReferenceProcess", "Unable to update push reference. Current account is not valid.")
            return
        }

            Platform.getPushReferenceProvider().requestPushReference(context, this)

    }

    override fun onPushReference(pushReference: String) {
        // A blank reference ends the run quietly: no request is sent and processCallback is never
        // called.
        if (pushReference.isBlank()) {
            return
        }

        this.pushReference = pushReference

        sendUpdateRequest()
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        // The error is turned into text using context and passed on; the default callback only
        // logs it.
        processCallback.onError(errorResponse.getErrorMessage(context))
    }


    override fun handleUpdatePushReference(request: UpdatePushReferenceRequest, response: TimestampRecord) {
        AppServices.appStore.run {
            setUserId(pushReference)
            deviceId = appVersion
        }

        processCallback.onSuccess()
    }
}
