package app.registration

/**
 * Interface for callback methods to be implemented by a guest registration process.
 */
interface GuestRegistrationCallback {
    /**
     * Called when a guest user account has been successfully registered.
     *
     * @param guestAccountID account id of the guest registered.
     * @param guestAccountActivationCode guest account activation code.
     */
    fun onGuestRegistered(guestAccountID: String, guestAccountActivationCode: String)

    /**
     * Called when a guest user registration has failed.
     *
     * @param errorMessage error message as a response on the registration failure.
     */
    fun onGuestRegistrationFailed(errorMessage: String)
}
