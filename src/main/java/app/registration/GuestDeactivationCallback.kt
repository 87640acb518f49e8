package app.registration

/**
 * Interface for callback methods to be implemented by a guest deactivation process.
 */
interface GuestDeactivationCallback {
    /**
     * Called when an existing guest user account has been successfully deactivated.
     */
    fun onGuestDeactivated()

    /**
     * Called when deactivation of an existing guest user account could not be finished.
     *
     * @param errorMessage error message as a response on the deactivation failure.
     */
    fun onGuestDeactivationFailed(errorMessage: String)
}
