package exceptions

/**
 * Thrown when a database read or write fails.
 */
class DatabaseException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String?, cause: Throwable) : super(message, cause)
}
