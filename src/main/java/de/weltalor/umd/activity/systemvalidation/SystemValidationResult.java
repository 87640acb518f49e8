package de.weltalor.umd.activity.systemvalidation;

/**
 * The outcome of a system validation; UNKNOWN when there was nothing to check.
 */
public enum SystemValidationResult {
    VALID,
    INVALID,
    UPDATE_REQUIRED,
    UNKNOWN
}
