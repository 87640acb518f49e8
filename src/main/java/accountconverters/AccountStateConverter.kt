package accountconverters

import androidx.room.TypeConverter
import de.weltalor.umd.layer.model.database.account.AccountState

/**
 * This class contains converter functions used to map between [AccountState] and its ID type.
 */
class AccountStateConverter {
    /**
     * Maps a value of the enum type [AccountState] to its ID
     * @param accountState [AccountState] to be mapped to an "integer" ID
     * @return the ID value
     */
    @TypeConverter
    fun toValue(accountState: AccountState): Int = accountState.id

    /**
     * Maps an ID value to the related enum type [AccountState]
     * @param id the ID which value of the enum to be returned
     * @return the enum type related to the ID, defaulting to [AccountState.ILLEGAL] if no matching value could be found
     */
    @TypeConverter
    fun toAccountState(id: Int): AccountState = when (id) {
        AccountState.LOCKED.id -> AccountState.LOCKED
        AccountState.IN_REGISTRATION.id -> AccountState.IN_REGISTRATION
        AccountState.IN_REGISTRATION_LOCKED.id -> AccountState.IN_REGISTRATION_LOCKED
        AccountState.NOT_VALID_YET.id -> AccountState.NOT_VALID_YET
        AccountState.NOT_VALID_YET_LOCKED.id -> AccountState.NOT_VALID_YET_LOCKED
        AccountState.ACTIVE.id -> AccountState.ACTIVE
        AccountState.ACTIVE_LOCKED.id -> AccountState.ACTIVE_LOCKED
        AccountState.DEACTIVATED.id -> AccountState.DEACTIVATED
        AccountState.DEACTIVATED_LOCKED.id -> AccountState.DEACTIVATED_LOCKED
        else -> AccountState.ILLEGAL
    }
}
