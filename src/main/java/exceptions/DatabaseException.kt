package exceptions

/**
 * Thrown when a database read or write fails.
 */
class DatabaseException(message: String) : RuntimeException(message)
