package de.weltalor.umd.util

/**
 * The action of a user account. No column stores one, so every account has ILLEGAL, which the
 * account builder keeps as null.
 */
enum class UserAccountAction(val code: Int) {
    ILLEGAL(-1);

    companion object {
        /**
         * A code no action has, or null, gives ILLEGAL.
         */
        @JvmStatic
        fun fromCode(code: Int?): UserAccountAction = values().firstOrNull { it.code == code } ?: ILLEGAL
    }
}
