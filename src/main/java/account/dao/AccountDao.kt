/*
 * Declares Room reads and writes for the Account table; Room generates the implementation from
 * these annotations. Most queries leave out rows whose State is 1024 or 1025, and some filter on
 * fixed Type values, so these numbers must match how AccountState and AccountType are stored.
 */
package account.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.weltalor.umd.layer.model.database.account.AccountType

@Dao
interface AccountDao {

    /**
     * REPLACE deletes any row clashing on Sid, AccountId or the MainAccountSid and Alias pair
     * before inserting; the result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAccount(account: Account): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAccounts(accounts: List<Account>)

    /**
     * Matches by Sid; with no such row nothing is written.
     */
    @Update
    fun updateAccount(account: Account)

    @Query("SELECT * FROM Account WHERE AccountId = :accountID")
    fun getAccountByAccountId(accountID: String): Account?

    @Query("SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND (Type = 10 OR Type = 20)")
    fun getAllActiveAccounts(): List<Account>?

    @Query("SELECT COUNT(Sid) FROM Account WHERE State != 1024 AND State != 1025 AND (Type = 20 OR Type = 10)")
    fun countActiveAccounts(): Int

    @Query("SELECT * FROM Account WHERE Sid = :sid")
    fun getAccountBySid(sid: Long): Account?

    @Query("SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND MainAccountSid = :mainAccountSID AND Type = :type")
    fun getAccountsByMainAccountAndType(mainAccountSID: Long, type: AccountType): List<Account>

    /**
     * Has no State filter, and Alias is unique only together with MainAccountSid, so if several
     * rows share an alias only one is returned.
     */
    @Query("SELECT * FROM Account WHERE Alias = :guestAccountAlias")
    fun getAccountByAlias(guestAccountAlias: String): Account?

    @Query("SELECT EXISTS(SELECT Sid FROM Account WHERE AccountId = :accountID LIMIT 1)")
    fun existsByAccountId(accountID: String): Boolean

    @Query("SELECT COUNT(Sid) FROM Account WHERE State != 1024 AND State != 1025 AND MainAccountSid = :mainAccountSID AND Type = 30")
    fun countGuestAccounts(mainAccountSID: Long): Int

    @Query("SELECT EXISTS(SELECT Sid FROM Account WHERE State != 1024 AND State != 1025 AND Alias = :guestAccountAlias LIMIT 1)")
    fun existsActiveGuestAlias(guestAccountAlias: String): Boolean

    /**
     * Checks whether an account in state 1024 or 1025 uses the given alias.
     */
    @Query("SELECT EXISTS(SELECT Sid FROM Account WHERE (State = 1024 OR State = 1025) AND Alias = :guestAccountAlias LIMIT 1)")
    fun existsInvalidGuestAlias(guestAccountAlias: String): Boolean

    @Query("SELECT * FROM Account WHERE State != 1024 AND State != 1025 AND Type = :type")
    fun getActiveAccountsByType(type: AccountType): List<Account>

}
