package common;

/**
 * The receiver the system state screen gives its validation tests.
 */
public interface ValidationCallback {
}
