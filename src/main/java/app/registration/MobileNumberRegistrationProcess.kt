/*
 * Drives registration of a main account through up to three asynchronous steps, using four flags
 * as a state machine. proceedRegistration checks the flags in a fixed order: it requests a push
 * reference, then sends the smartphone registration, then fetches guest accounts when required,
 * and otherwise reports completion. Each handler clears its own flag and calls proceedRegistration
 * again, so the calls chain until completion. Any network error resets the flags to their initial
 * values. On success the main account, its activation data and its guest accounts are stored
 * locally.
 */
package app.registration

import account.dao.Account
import app.di.ServiceLocator
import android.content.Context
import app.dto.GuestAccountEntry
import app.dto.GuestAccountListResponse
import app.dto.VehicleAccessToken
import app.errors.RequestErrorMessage
import app.platform.Platform
import app.push.firebase.PushReferenceCallback
import app.rpc.RegisterSmartphoneHandler
import app.rpc.RetrieveGuestAccountsHandler
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import logging.Logger
import network.requests.NetworkRequest
import network.requests.RegisterSmartphoneRequest
import network.requests.RetrieveGuestAccountsRequest
import sensordata.SensorEntity
import services.AppServices

/**
 * Process for registering a new main user account with a mobile number.
 */
class MobileNumberRegistrationProcess(
    private val applicationContext: Context,
    private val accountID: String,
    private val activationCode: String,
    private val mobileNumber: String,
    private val processCallback: LicensePlateCallback
) : RegisterSmartphoneHandler, RetrieveGuestAccountsHandler, PushReferenceCallback {

    /**
     * True until a non-blank push reference arrives; it is checked first.
     */
    private var registrationPending: Boolean
    /**
     * True until a smartphone registration response has been handled.
     */
    private var accountFetchPending: Boolean
    /**
     * Set only from the registration response; true means guest accounts still have to be fetched.
     */
    private var verificationPending: Boolean
    /**
     * Passed to onRegistrationComplete; true when the registration response held no plate or a
     * blank one.
     */
    private var licensePlateMissing: Boolean

    init {
        this.registrationPending = true
        this.accountFetchPending = true
        this.verificationPending = false
        this.licensePlateMissing = false
    }

    /**
     * Continues from whatever step the flags point at. A new object starts by requesting a push
     * reference.
     */
    fun resume() {
        proceedRegistration()
    }

    override fun onError(request: NetworkRequest, errorResponse: RequestErrorMessage) {
        // Resets to the same values as init. A later resume therefore repeats every step,
        // including the push reference request, even if only a later step failed.
        this.registrationPending = true
        this.accountFetchPending = true
        this.verificationPending = false
        this.licensePlateMissing = false
        val displayedMessage = errorResponse.getErrorMessage(applicationContext)
        processCallback.onRegistrationFailed(displayedMessage)
    }

    override fun onPushReference(pushReference: String) {
        // A blank reference fails without touching the flags, so registrationPending stays true
        // and resume asks for a reference again.
        if (pushReference.isBlank()) {
            val errorMessage = applicationContext.getString(R.string.account_mobile_number_registration_unknownerror)
            processCallback.onRegistrationFailed(errorMessage)
        } else {
            AppServices.appStore.setUserId(pushReference)
            AppServices.appStore.deviceId = AppServices.appStore.appVersion
            this.registrationPending = false
            proceedRegistration()
        }
    }

    override fun handleRegisterSmartphone(request: RegisterSmartphoneRequest, response: VehicleAccessToken) {
        // Runs only after a successful registration response. The mobile number, the SIM
        // identifier and a NOT_VERIFIED validation state are stored before the account itself. The
        // !! on the session token and on the security token throw if either is null.
        AppServices.appStore.setMobileNumber(this.mobileNumber)
        // The SIM's identifier is read and stored locally on every successful registration
        // response.
        val simId = AppServices.phoneService.getSessionToken(applicationContext)
        AppServices.appStore.simId = simId!!
        AppServices.appStore.mobileNumberValidationState = MobileNumberValidationState.NOT_VERIFIED

        // launch registration of the main user account
        saveRegisteredAccount(
            this.accountID,
            null,
            response.validFromTimestamp,
            response.licensePlateNumber,
            response.isGuestAccount,
            response.securityToken!!,
            this.activationCode
        )

        // guest accounts are fetched for a repeated registration that is already valid
        this.verificationPending =
            !response.isInitialRegistration && response.validFromTimestamp < System.currentTimeMillis()

        // Null and blank plate numbers both count as missing.
        this.licensePlateMissing = response.licensePlateNumber.isNullOrBlank()
        // Clearing this flag lets proceedRegistration move on. A repeated registration whose
        // validFrom is already past sets verificationPending, so guests are fetched next. A first
        // registration, or one whose validFrom lies in the future, goes straight to completion.
        this.accountFetchPending = false
        proceedRegistration()
    }

    override fun handleRetrieveGuestAccounts(
        request: RetrieveGuestAccountsRequest,
        response: GuestAccountListResponse
    ) {
        // synchronize guest accounts assigned to the main user account
        syncGuestAccounts(request, response)
        this.verificationPending = false
        this.proceedRegistration()
    }

    private fun proceedRegistration() {
        if (this.registrationPending) {
            // Passes this object as callback, so onPushReference re-enters the chain.
            Platform.getPushReferenceProvider().requestPushReference(applicationContext, this)
        } else if (this.accountFetchPending) {
            val credentials = AppServices.appStore
            // A stored app device id is generated only when empty. The request below still sends
            // the constructor's activationCode.
            if (credentials.appDeviceId.isEmpty()) {
                val activationPin = AppServices.phoneService.getFormattedCode(applicationContext)
                credentials.appDeviceId = activationPin
            }

            // Sends accountID, activationCode and mobileNumber from the constructor. The answer
            // arrives in handleRegisterSmartphone or onError.
            requestRegistration(
                applicationContext,
                this.accountID,
                this.activationCode,
                this.mobileNumber,
                this
            )
        } else if (this.verificationPending) {
            // The retrieval is keyed by the store's deviceId and securityToken.
            val authParams = AppServices.appStore
            val deviceId = authParams.deviceId
            val credentials = authParams.securityToken
            val request =
                RetrieveGuestAccountsRequest(deviceId, credentials)
            AppServices.network().retrieveGuestAccounts(request, this.applicationContext, this)
        } else {
            // Reached only when all three flags are false.
            processCallback.onRegistrationComplete(this.licensePlateMissing)
        }
    }

    private fun requestRegistration(
        context: Context,
        accountID: String,
        activationCode: String,
        mobileNumber: String,
        callback: RegisterSmartphoneHandler
    ) {
        val request =
            RegisterSmartphoneRequest(accountID, activationCode, mobileNumber = mobileNumber)
        AppServices.network().registerSmartphone(request, context, callback)
    }

    private fun syncGuestAccounts(
        request: RetrieveGuestAccountsRequest,
        response: GuestAccountListResponse
    ) {
        // The main account is looked up by the accountId carried in the retrieval request.
        val accountID = request.accountId
        val mainAccount = AppServices.appStore.profileStore.getAccountByAccountId(accountID)
        val requestedGuestAccounts =
            createGuestAccounts(response.guestAccountList!!, mainAccount)
        // Holds the locally stored created guests of the main account; !! throws if the lookup
        // returns null.
        val existingGuestAccounts = ServiceLocator.accountService.getCreatedGuests(mainAccount.sid)!!

        // Returns only when both lists are empty. If just one is empty, the subtraction below
        // turns all of the other into inserts or deactivations.
        if (requestedGuestAccounts.isEmpty()) {
            if (existingGuestAccounts.isEmpty()) {
                // sync is not applicable, both lists are empty
                return
            }
        }

        // 1. Accounts which are requested by the server but do not exist locally in the database.
        // 2. Accounts which are registered locally but not requested to be present by the server anymore.
        val missingLocalGuestAccounts: List<Account> =
            subtractAccounts(requestedGuestAccounts, existingGuestAccounts)
        // Example: the server lists ids A and B and the local store holds B and C. A is inserted,
        // C is deactivated and B is left alone.
        val excessivelyRegisteredGuestAccounts =
            subtractAccounts(existingGuestAccounts, requestedGuestAccounts)

        // Apply changes accordingly
        if (!missingLocalGuestAccounts.isEmpty()) {
            AppServices.appStore.profileStore.insertAccounts(missingLocalGuestAccounts)
        }

        if (excessivelyRegisteredGuestAccounts.isNotEmpty()) {
            for (deactivation in excessivelyRegisteredGuestAccounts) {
                deactivateGuestAccount(mainAccount.sid, deactivation.accountID)
            }
        }
    }

    /**
     * Builds unsaved records with sid 0 and type CREATED_GUEST, one per entry. Each copies the
     * main account's sid as parent, plus its plate and validFrom, and takes the entry's id and
     * alias. !! throws when an entry has no id.
     */
    private fun createGuestAccounts(
        responseGuestAccounts: Array<GuestAccountEntry>,
        mainAccount: Account
    ): List<Account> {
        val output: MutableList<Account> = ArrayList()
        val mainUserID = mainAccount.sid

        for (it in responseGuestAccounts) {
            val guestAccount = Account(
                0L,
                mainUserID,
                it.guestAccountId!!,
                AccountType.CREATED_GUEST,
                mainAccount.licensePlate,
                it.alias,
                mainAccount.validFrom,
                AccountState.ACTIVE
            )

            output.add(guestAccount)
        }

        return output
    }

    /**
     * Returns the accounts in listToSearchIn whose accountID appears nowhere in
     * accountsToSearchFor, in their original order. Matching uses accountID only, and duplicates
     * in the first list each stay. The cost grows with the product of both list sizes.
     */
    private fun subtractAccounts(
        listToSearchIn: List<Account>,
        accountsToSearchFor: List<Account>
    ): List<Account> {
        val output: MutableList<Account> = ArrayList()
        var sourceAccountFound: Boolean
        var searchTarget: String
        var reference: String

        for (it in listToSearchIn) {
            sourceAccountFound = false
            searchTarget = it.accountID
            for (jt in accountsToSearchFor) {
                reference = jt.accountID
                if (searchTarget == reference) {
                    sourceAccountFound = true
                    break
                }
            }
            if (!sourceAccountFound) {
                output.add(it)
            }
        }

        return output
    }

    /**
     * Marks the stored guest DEACTIVATED without checking its type. Then, if the main account sid
     * is valid, it links the guest sid to the main account's sensor record and removes the guest's
     * own sensor record when the guest sid is valid.
     */
    private fun deactivateGuestAccount(mainAccountSID: Long, guestAccountID: String) {
        val accountDao = AppServices.appStore.profileStore
        val existingAccount = accountDao.getAccountByAccountId(guestAccountID)
        existingAccount.state = AccountState.DEACTIVATED
        accountDao.updateAccount(existingAccount)
        if (ServiceLocator.accountService.isAccountValid(mainAccountSID)) {
            val policyStore = AppServices.appStore.sensorRepository
            val parentPolicy = policyStore.findByAccountSid(mainAccountSID)
            val dissociationLink = SensorEntity(existingAccount.sid, parentPolicy.sid)
            AppServices.appStore.sensorLinkRepository.insert(dissociationLink)
            // remove the guest account's own policy if it has one
            if (ServiceLocator.accountService.isAccountValid(existingAccount.sid)) {
                policyStore.deleteByAccountSid(existingAccount.sid)
            }
        }
    }

    private fun saveRegisteredAccount(
        accountID: String,
        alias: String?,
        validFrom: Long,
        licensePlate: String?,
        isGuestAccount: Boolean,
        securityToken: String,
        activationCode: String
    ) {
        // A validFrom later than now gives NOT_VALID_YET, and anything else gives IN_REGISTRATION.
        // For example, a validFrom one hour ahead gives NOT_VALID_YET.
        val validationState =
            if (validFrom > System.currentTimeMillis()) AccountState.NOT_VALID_YET else AccountState.IN_REGISTRATION
        val formattedLicensePlate = Account.normalizeLicensePlate(licensePlate)
        val newAccount: Account
        // An existing record keeps its type, plate, alias and validFrom and only gets the new
        // state. A new record is typed GUEST or MAIN_USER from the response flag.
        if (AppServices.appStore.profileStore.existsByAccountId(accountID)) {
            // account could be present in old activation state, check and act accordingly
            newAccount = AppServices.appStore.profileStore.getAccountByAccountId(accountID)
            newAccount.state = validationState
        } else {
            newAccount = Account(
                accountID = accountID,
                type = if (isGuestAccount) AccountType.GUEST else AccountType.MAIN_USER,
                licensePlate = formattedLicensePlate,
                alias = alias,
                validFrom = validFrom,
                state = validationState
            )

        }

        // The id returned by insertAccount is copied into sid and then into the store's
        // accountSid, so the activation data and later lookups use the stored record's id.
        val idInMemory: Long = AppServices.appStore.profileStore.insertAccount(newAccount)
        newAccount.sid = idInMemory

        // update account activation state
        AppServices.appStore.saveActivation(
            newAccount.sid, newAccount.accountID, securityToken, activationCode, 0L
        )
        // update credentials account
        AppServices.appStore.accountSid = idInMemory
        Logger.debug("RegisterAccountProcess", "Successfully registered account in app: $newAccount")
    }
}
