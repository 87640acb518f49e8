package de.weltalor.umd.util

import de.weltalor.umd.layer.model.database.account.AccountState

/**
 * The account states as the legacy adapter sees them. The codes are AccountState's ids, because
 * both write the same State column.
 */
enum class UserAccountStatus(val code: Int) {
    ILLEGAL(AccountState.ILLEGAL.id),
    LOCKED(AccountState.LOCKED.id),
    IN_REGISTRATION(AccountState.IN_REGISTRATION.id),
    IN_REGISTRATION_LOCKED(AccountState.IN_REGISTRATION_LOCKED.id),
    NOT_VALID_YET(AccountState.NOT_VALID_YET.id),
    NOT_VALID_YET_LOCKED(AccountState.NOT_VALID_YET_LOCKED.id),
    ACTIVE(AccountState.ACTIVE.id),
    ACTIVE_LOCKED(AccountState.ACTIVE_LOCKED.id),
    DEACTIVE(AccountState.DEACTIVATED.id),
    DEACTIVE_LOCKED(AccountState.DEACTIVATED_LOCKED.id);

    companion object {
        /**
         * A code no status has, or null, gives ILLEGAL.
         */
        @JvmStatic
        fun fromCode(code: Int?): UserAccountStatus = values().firstOrNull { it.code == code } ?: ILLEGAL
    }
}
