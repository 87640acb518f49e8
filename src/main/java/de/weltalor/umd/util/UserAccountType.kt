package de.weltalor.umd.util

import de.weltalor.umd.layer.model.database.account.AccountType

/**
 * The account types as the legacy adapter sees them. The codes are AccountType's ids, because
 * both write the same Type column.
 */
enum class UserAccountType(val code: Int) {
    ILLEGAL(AccountType.ILLEGAL.id),
    MAIN_USER(AccountType.MAIN_USER.id),
    GUEST(AccountType.GUEST.id),
    CREATED_GUEST(AccountType.CREATED_GUEST.id);

    companion object {
        /**
         * A code no type has, or null, gives ILLEGAL.
         */
        @JvmStatic
        fun fromCode(code: Int?): UserAccountType = values().firstOrNull { it.code == code } ?: ILLEGAL
    }
}
