package exceptions

/**
 * Thrown by the blocking DAO wrappers when a lookup or insert yields nothing.
 */
class AccountDaoException(message: String) : RuntimeException(message)
