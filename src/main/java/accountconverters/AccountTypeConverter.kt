package accountconverters

import androidx.room.TypeConverter
import de.weltalor.umd.layer.model.database.account.AccountType

/**
 * This class contains converter functions used to map between [AccountType] and its ID type.
 */
class AccountTypeConverter {
    /**
     * Maps a value of the enum type [AccountType] to its ID
     * @param accountType [AccountType] to be mapped to an "integer" ID
     * @return the ID value
     */
    @TypeConverter
    fun toValue(accountType: AccountType): Int = accountType.id

    /**
     * Maps an ID value to the related enum type [AccountType]
     * @param id the ID which value of the enum to be returned
     * @return the enum type related to the ID, defaulting to [AccountType.ILLEGAL] if no matching value could be found
     */
    @TypeConverter
    fun toAccountType(id: Int): AccountType = when (id) {
        AccountType.MAIN_USER.id -> AccountType.MAIN_USER
        AccountType.GUEST.id -> AccountType.GUEST
        AccountType.CREATED_GUEST.id -> AccountType.CREATED_GUEST
        else -> AccountType.ILLEGAL
    }
}
