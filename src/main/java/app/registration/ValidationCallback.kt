package app.registration

/**
 * Interface for callback methods to be implemented by a validation process.
 */
interface ValidationCallback {
    /**
     * Called when the validation has been completed successfully.
     */
    fun onValidated()

    /**
     * Called when the validation has failed.
     *
     * @param errorMessage error message as a result of validation failure.
     */
    fun onValidationFailed(errorMessage: String)
}
