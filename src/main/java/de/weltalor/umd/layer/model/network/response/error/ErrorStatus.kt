package de.weltalor.umd.layer.model.network.response.error

/**
 * The status names of the backend's error body {"status": ...}, plus the app's own
 * connection and technical failures.
 */
enum class ErrorStatus {
    UNKNOWN,
    TIMEOUT,
    NETWORK,
    TECHNICAL_PROBLEM,
    UNAUTHORIZED,
    ACCESS_DENIED,
    ACCESS_REFUSED,
    PERMISSION_DENIED,
    INVALID_JSON,
    MISSING_PARAMETER,
    MALFORMED_PARAMETER,
    ACCOUNT_ALREADY_EXISTS,
    MODEL_UNKNOWN,
    MANUFACTURER_UNKNOWN,
    DEVICE_NOT_ALLOWED,
    MOBILE_NUMBER,
    COMPANY_UNKNOWN,
    COMPANY_MISMATCH,
    INVALID_DEVICE_CLASS,
    REGISTRATION_TIMESPAN
}
