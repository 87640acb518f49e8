/*
 * Deletes a guest account on the server and, once the server confirms, mirrors the deletion in
 * local storage. deactivate sends the request with this object as handler, so the network layer
 * later calls either onError or handleDeleteGuestAccount. On success the stored guest record is
 * marked deactivated and may get a new sensor link, accessories may be disconnected, and the
 * environment state machine is told that the account state changed. Only then is the callback
 * notified. Nothing local changes on failure.
 */
package app.registration

import account.dao.Account
import app.di.ServiceLocator
import android.content.Context
import app.dto.DeleteGuestAccountResponse
import app.errors.RequestErrorMessage
import app.rpc.DeleteGuestAccountHandler
import de.weltalor.umd.accessory.sensor.AccessoryCommunicationManager
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import network.requests.DeleteGuestAccountRequest
import network.requests.NetworkRequest
import sensordata.SensorEntity
import services.AppServices
import environment.EnvironmentStateMachine

/**
 * Process for deactivating an existing guest account.
 */
class GuestDeactivationProcess(
    private val applicationContext: Context,
    private val mainAccountSID: Long,
    private val guestAccount: Account,
    private val processCallback: GuestDeactivationCallback
) : DeleteGuestAccountHandler {

    fun deactivate() {
        sendDeactivationRequest()
    }

    /**
     * Covers server or transport failure. The error becomes a display message built with the
     * application context and is passed on; local data stays as it was.
     */
    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        val displayedMessage = errorResponse.getErrorMessage(applicationContext)
        processCallback.onGuestDeactivationFailed(displayedMessage)
    }

    override fun handleDeleteGuestAccount(
        request: DeleteGuestAccountRequest,
        response: DeleteGuestAccountResponse
    ) {
        // The local update runs before the callback, so listeners see the deactivated state when
        // onGuestDeactivated fires.
        deactivateGuestAccountLocally(this.mainAccountSID, guestAccount.accountID)

        // Uses the type of the account object given to the constructor, not the stored record that
        // deactivateGuestAccountLocally reads again.
        if (this.guestAccount.type != AccountType.CREATED_GUEST) {
            AccessoryCommunicationManager.getInstance().onForcedDisconnect()
        }

        EnvironmentStateMachine.getInstance()
            .postEvent(applicationContext, EnvironmentStateEvent.ACCOUNT_STATE_CHANGED_MESSAGE)

        processCallback.onGuestDeactivated()
    }

    private fun sendDeactivationRequest() {
        val userStore = AppServices.appStore
        // authParams holds the account id and credentials holds the security token. They are
        // passed in that order.
        val authParams = userStore.getServerAccountIdFor(mainAccountSID)
        val credentials = userStore.getSecurityTokenFor(mainAccountSID)
        val request = DeleteGuestAccountRequest(
            authParams,
            credentials,
            guestAccount.accountID
        )
        AppServices.network().deleteGuestAccount(request, applicationContext, this)
    }

    /**
     * A stored record of type GUEST stops right after its state change. For other types, and only
     * when the main account sid is valid, a SensorEntity linking the guest sid to the sid of the
     * main account's sensor record is inserted. The guest's own sensor record is then deleted if
     * the guest sid is valid. The mainAccountSID parameter shadows the field and is passed the
     * same value.
     */
    private fun deactivateGuestAccountLocally(mainAccountSID: Long, guestAccountID: String) {
        // First mark the existing account as deactivated
        val accountStore = AppServices.appStore.profileStore
        val currentAccount = accountStore.getAccountByAccountId(guestAccountID)
        currentAccount.state = AccountState.DEACTIVATED
        accountStore.updateAccount(currentAccount)

        if (currentAccount.type == AccountType.GUEST) {
            return
        }

        val isGuestRegistered = ServiceLocator.accountService.isAccountValid(mainAccountSID)
        if (isGuestRegistered) {
            val privacy = AppServices.appStore.sensorRepository

            val sensorOfPolicy = privacy.findByAccountSid(mainAccountSID)
            val link = SensorEntity(currentAccount.sid, sensorOfPolicy.sid)
            AppServices.appStore.sensorLinkRepository.insert(link)

            // remove the guest account's own policy if it has one
            if (ServiceLocator.accountService.isAccountValid(currentAccount.sid)) {
                privacy.deleteByAccountSid(currentAccount.sid)
            }
        }
    }
}
