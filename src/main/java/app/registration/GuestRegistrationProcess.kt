/*
 * Registers a guest account for a main account in three steps: a local duplicate check, a server
 * request, then a local record once the server succeeds. register either fails at once, when an
 * active guest with the same alias exists, or sends the request with this object as handler. The
 * network layer then calls onError or handleCreateGuestAccount. The second stores the guest
 * locally before reporting its id and activation code.
 */
package app.registration

import account.dao.Account
import android.content.Context
import app.dto.GuestAccountCredentials
import app.errors.RequestErrorMessage
import app.rpc.CreateGuestAccountHandler
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import network.requests.CreateGuestAccountRequest
import network.requests.NetworkRequest
import services.AppServices

/**
 * Process for registering a new guest account.
 */
class GuestRegistrationProcess(
    private val applicationContext: Context,
    private val mainAccountSID: Long,
    private val guestAccountAlias: String,
    private val processCallback: GuestRegistrationCallback
) : CreateGuestAccountHandler {

    fun register() {
        val userStore = AppServices.appStore
        // The failure is reported synchronously from register with a localized message, and no
        // request is sent.
        if (userStore.profileStore.existsActiveGuestAlias(this.guestAccountAlias)) {
            val displayedMessage = applicationContext.getString(R.string.guest_user_registration_already_exists)
            processCallback.onGuestRegistrationFailed(displayedMessage)
        } else {
            // The main account's id and security token authenticate the request.
            val credentials = userStore.getServerAccountIdFor(this.mainAccountSID)
            val authParams = userStore.getSecurityTokenFor(this.mainAccountSID)
            // The arguments go in this order: the server account id, then the security token, then
            // the alias.
            val request = CreateGuestAccountRequest(credentials, authParams, this.guestAccountAlias)
            AppServices.network().createGuestAccount(request, this.applicationContext, this)
        }
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        val displayedMessage = errorResponse.getErrorMessage(this.applicationContext)
        processCallback.onGuestRegistrationFailed(displayedMessage)
    }

    override fun handleCreateGuestAccount(request: CreateGuestAccountRequest, response: GuestAccountCredentials) {
        // The !! operators throw if the response lacks the guest id or the activation code. The
        // local write happens before the callback.
        createOrUpdateGuestAccount(response.guestAccountId!!, this.guestAccountAlias, this.mainAccountSID)
        processCallback.onGuestRegistered(
            response.guestAccountId!!,
            response.guestAccountActivationCode!!
        )
    }

    private fun createOrUpdateGuestAccount(
        guestAccountID: String,
        guestAccountAlias: String,
        mainAccountSID: Long
    ) {
        val mainAccount = AppServices.appStore.profileStore.getAccountBySid(mainAccountSID)
        val guestAccount: Account

        // An earlier invalid guest with this alias is reused: it gets the new server id and the
        // main account's plate and validFrom, and becomes ACTIVE. Otherwise a new CREATED_GUEST
        // record with sid 0 is built and parented to the main account sid. Both branches are
        // written through insertAccount.
        if (AppServices.appStore.profileStore.existsInvalidGuestAlias(guestAccountAlias)) {
            guestAccount = AppServices.appStore.profileStore.getAccountByAlias(guestAccountAlias)
            guestAccount.accountID = guestAccountID
            guestAccount.licensePlate = mainAccount.licensePlate
            guestAccount.validFrom = mainAccount.validFrom
            guestAccount.state = AccountState.ACTIVE
        } else {
            guestAccount = Account(
                0L,
                mainAccount.sid,
                guestAccountID,
                AccountType.CREATED_GUEST,
                mainAccount.licensePlate,
                guestAccountAlias,
                mainAccount.validFrom,
                AccountState.ACTIVE
            )
        }

        AppServices.appStore.profileStore.insertAccount(guestAccount)
    }
}
