package app.registration

/**
 * Interface for callback methods to be implemented by a main user registration process.
 */
interface LicensePlateCallback {
    /**
     * Called when registration of a main user has been successfully completed.
     *
     * @param doRegisterLicensePlate whether a license plate still has to be registered.
     */
    fun onRegistrationComplete(doRegisterLicensePlate: Boolean)

    /**
     * Called when the registration of a main user could not be finished.
     *
     * @param errorMessage error message as a result of registration failure.
     */
    fun onRegistrationFailed(errorMessage: String)
}
