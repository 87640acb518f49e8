/*
 * Gives a blocking, non-suspending interface over account storage by forwarding each call to the
 * accountDao taken from AppServices.appStore.database. The DAO is looked up again on every call,
 * so whatever that shared store holds when the call runs is what gets used. When the inner call
 * yields null, list queries return an empty ArrayList, while single-account lookups and
 * insertAccount throw AccountDaoException naming the key they used.
 */
package account.dao

import de.weltalor.umd.layer.model.database.account.AccountType
import exceptions.AccountDaoException
import services.AppServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// Runs each database call on the default dispatcher and blocks the caller until it completes.
class AccountDaoImpl : AccountDao {
    /**
     * Because runBlocking wraps the call, the caller's thread waits until the count is returned,
     * even when called from inside a coroutine.
     */
    override fun countActiveAccounts(): Int = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().countActiveAccounts()
        }
    }

    /**
     * A null list from the query is replaced by an empty ArrayList, so callers can iterate without
     * checking for null.
     */
    override fun getAllActiveAccounts(): List<Account> = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getAllActiveAccounts()
        }
    } ?: ArrayList()

    override fun existsByAccountId(accountID: String): Boolean = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().existsByAccountId(accountID)
        }
    }

    /**
     * No return type is declared, so this returns whatever the inner updateAccount call returns.
     */
    override fun updateAccount(account: Account) = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().updateAccount(account)
        }
    }

    override fun countGuestAccounts(mainAccountSID: Long): Int  = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().countGuestAccounts(mainAccountSID)
        }
    }

    /**
     * A missing row becomes an exception, so this never returns null; for example, sid 42 gives
     * "AccountDAO: Unable to getBySID with 42".
     */
    override fun getAccountBySid(sid: Long): Account = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getAccountBySid(sid)
        }
    } ?: throw AccountDaoException("AccountDAO: Unable to getBySID with $sid")

    override fun insertAccounts(accounts: List<Account>) = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().insertAccounts(accounts)
        }
    }

    override fun getAccountsByMainAccountAndType(mainAccountSID: Long, type: AccountType): List<Account> = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getAccountsByMainAccountAndType(mainAccountSID, type)
        }
    } ?: ArrayList()

    /**
     * The Long from the inner insert is passed straight back; a null result throws an exception
     * that includes the account's accountID.
     */
    override fun insertAccount(account: Account): Long = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().insertAccount(account)
        }
    } ?: throw AccountDaoException("AccountDAO: Unable to insert with ${account.accountID}")

    override fun getActiveAccountsByType(type: AccountType): List<Account> = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getActiveAccountsByType(type)
        }
    } ?: ArrayList()

    /**
     * This and existsInvalidGuestAlias take the same alias string and differ only in which query
     * they forward to.
     */
    override fun existsActiveGuestAlias(guestAccountAlias: String): Boolean = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().existsActiveGuestAlias(guestAccountAlias)
        }
    }

    override fun existsInvalidGuestAlias(guestAccountAlias: String): Boolean = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().existsInvalidGuestAlias(guestAccountAlias)
        }
    }

    override fun getAccountByAccountId(accountID: String): Account = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getAccountByAccountId(accountID)
        }
    } ?: throw AccountDaoException("AccountDAO: Unable to get with $accountID")

    /**
     * As in getAccountByAccountId, a null lookup throws rather than returning null, and the
     * message carries the alias.
     */
    override fun getAccountByAlias(guestAccountAlias: String): Account = runBlocking {
        withContext(Dispatchers.Default) {
            AppServices.appStore.database.accountDao().getAccountByAlias(guestAccountAlias)
        }
    } ?: throw AccountDaoException("AccountDAO: Unable to getByAlias with $guestAccountAlias")
}
