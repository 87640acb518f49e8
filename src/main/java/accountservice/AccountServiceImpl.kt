/*
 * Implements AccountService by reading the shared AppServices.appStore and by starting one process
 * object per registration call. Account lookups go through appStore.profileStore, and the validity
 * check goes through sensorRepository. The overrides narrow the interface's nullable returns to
 * non-null types. Each registration method builds a new process from its arguments and runs it at
 * once, so this class keeps no state of its own between calls.
 */
package accountservice

import account.ActiveAccountSwitch
import account.dao.Account
import android.content.Context
import app.registration.ActivationCallback
import app.registration.ChangeMobileNumberTask
import app.registration.GuestDeactivationCallback
import app.registration.GuestDeactivationProcess
import app.registration.GuestRegistrationCallback
import app.registration.GuestRegistrationProcess
import app.registration.LicensePlateActivationProcess
import app.registration.LicensePlateCallback
import app.registration.MobileNumberRegistrationProcess
import app.registration.ValidationCallback
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import services.AppServices

class AccountServiceImpl : AccountService
{
    override fun getActiveAccount(): Account
    {
        // The active account is known only by the SID held in appStore, and getAccountBySid turns
        // that SID into the full record.
        val activeAccountSID = AppServices.appStore.accountSid

        return AppServices.appStore.profileStore.getAccountBySid(activeAccountSID)
    }

    override fun getGuestAccounts(): List<Account>
    {
        return AppServices.appStore.profileStore.getActiveAccountsByType(AccountType.GUEST)
    }

    override fun getMainAccounts(): List<Account>
    {
        // Main and guest lookups both use the same type-filtered query, while CREATED_GUEST
        // accounts are fetched per owning main account by getCreatedGuests.
        return AppServices.appStore.profileStore.getActiveAccountsByType(AccountType.MAIN_USER)
    }

    override fun getCreatedGuests(mainAccountSID: Long): List<Account>
    {
        return AppServices.appStore.profileStore.getAccountsByMainAccountAndType(mainAccountSID, AccountType.CREATED_GUEST)
    }

    override fun isAccountValid(accountSID: Long): Boolean
    {
        // Validity is decided by whether sensorRepository has an entry for this SID, not by the
        // account's own state field.
        val policy = AppServices.appStore.sensorRepository

        return policy.existsByAccountSid(accountSID)
    }

    override fun switchActiveAccount(applicationContext: Context, newActiveAccountSID: Long): Boolean
    {
        // A fresh ActiveAccountSwitch is built for each call, and its Boolean result is returned
        // unchanged.
        val activeAccountSwitch = ActiveAccountSwitch(applicationContext, newActiveAccountSID)

        return activeAccountSwitch.switchActiveAccount()
    }

    override fun createGuestAccount(applicationContext: Context, mainAccountSID: Long, guestAccountAlias: String, processCallback: GuestRegistrationCallback)
    {
        GuestRegistrationProcess(applicationContext, mainAccountSID, guestAccountAlias, processCallback).register()
    }

    override fun setAccountState(accountSID: Long, state: AccountState)
    {
        val appStore = AppServices.appStore
        // Read, change, write back: the whole record is loaded, only its state is replaced, and
        // the full record is passed to updateAccount.
        val account = appStore.profileStore.getAccountBySid(accountSID)

        account.state = state

        appStore.profileStore.updateAccount(account)
    }

    override fun registerLicensePlate(applicationContext: Context, licensePlatePart1: String, licensePlatePart2: String, licensePlatePart3: String, processCallback: ActivationCallback)
    {
        // The plate always goes to whichever account is active at call time, so an earlier
        // switchActiveAccount changes the target account.
        val activeAccount = this.getActiveAccount()

        LicensePlateActivationProcess(applicationContext, activeAccount, licensePlatePart1, licensePlatePart2, licensePlatePart3, processCallback).activate()
    }

    override fun registerAccount(applicationContext: Context, accountID: String, activationCode: String, mobileNumber: String, processCallback: LicensePlateCallback)
    {
        MobileNumberRegistrationProcess(applicationContext, accountID, activationCode, mobileNumber, processCallback).resume()
    }

    override fun linkGuestAccount(applicationContext: Context, mainAccountSID: Long, guestAccount: Account, processCallback: GuestDeactivationCallback)
    {
        GuestDeactivationProcess(applicationContext, mainAccountSID, guestAccount, processCallback).deactivate()
    }

    override fun changeMobileNumber(applicationContext: Context, newMobileNumber: String, processCallback: ValidationCallback)
    {
        // The device ID and security token are read from appStore at call time, so the task gets
        // the values current when it is created.
        val deviceID = AppServices.appStore.deviceId
        val securityToken = AppServices.appStore.securityToken

        ChangeMobileNumberTask(applicationContext, deviceID, securityToken, newMobileNumber, processCallback).execute()
    }
}
