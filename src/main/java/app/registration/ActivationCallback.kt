package app.registration

/**
 * Interface for callback methods to be implemented by an activation process.
 */
interface ActivationCallback {
    /**
     * Called when the activation has been completed successfully.
     */
    fun onActivationSucceeded()

    /**
     * Called when the activation is not complete.
     *
     * @param errorMessage error message as a result of activation failure.
     */
    fun onActivationFailed(errorMessage: String)
}
