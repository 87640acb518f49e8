package de.weltalor.umd.activity.systemvalidation;

/**
 * The outcome of a system validation test.
 */
public enum SystemValidationResult {
    VALID,
    INVALID,
    UPDATE_REQUIRED,
    UNKNOWN
}
