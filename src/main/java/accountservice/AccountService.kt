/*
 * Declares the account operations the app needs: lookups of the active, guest, main and
 * created-guest accounts, a validity check, a state update, and registration steps. Each
 * registration step takes a Context and a callback object. The lookups are nullable in this
 * contract; an implementation may narrow them to non-null.
 */
package accountservice

import account.dao.Account
import android.content.Context
import app.registration.ActivationCallback
import app.registration.GuestRegistrationCallback
import app.registration.LicensePlateCallback
import app.registration.ValidationCallback
import de.weltalor.umd.layer.model.database.account.AccountState
import app.registration.GuestDeactivationCallback

interface AccountService
{
    fun getActiveAccount(): Account?

    fun getGuestAccounts(): List<Account>?

    fun getMainAccounts(): List<Account>?

    fun getCreatedGuests(mainAccountSID: Long): List<Account>?

    fun isAccountValid(accountSID: Long): Boolean

    fun switchActiveAccount(applicationContext: Context, newActiveAccountSID: Long): Boolean

    // Each operation that takes a callback returns Unit, so any result it has can reach the caller
    // only through the supplied callback.
    fun createGuestAccount(applicationContext: Context, mainAccountSID: Long, guestAccountAlias: String, processCallback: GuestRegistrationCallback)

    fun setAccountState(accountSID: Long, state: AccountState)

    fun registerLicensePlate(applicationContext: Context, licensePlatePart1: String, licensePlatePart2: String, licensePlatePart3: String, processCallback: ActivationCallback)

    fun registerAccount(applicationContext: Context, accountID: String, activationCode: String, mobileNumber: String, processCallback: LicensePlateCallback)

    fun linkGuestAccount(applicationContext: Context, mainAccountSID: Long, guestAccount: Account, processCallback: GuestDeactivationCallback)

    fun changeMobileNumber(applicationContext: Context, newMobileNumber: String, processCallback: ValidationCallback)
}
