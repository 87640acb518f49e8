/*
 * Turns a failed server request's error status into a message for the user, chosen by which kind
 * of request failed. getErrorMessage is the only public entry point. It first catches connection
 * failures, then dispatches on requestType to a private per-request helper that maps the status
 * with a when. Most helpers read localized strings through the given Context, while the
 * push-message and push-reference helpers return fixed German text and ignore it. A status that a
 * helper does not list falls to that helper's else branch, which yields the request's generic
 * unknown-error text.
 */
package app.errors

import android.content.Context
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.network.request.RequestType
import de.weltalor.umd.layer.model.network.response.error.ErrorStatus

class RequestErrorMessage(
    val status: ErrorStatus = ErrorStatus.UNKNOWN,
    @Transient var requestType: RequestType
) {

    /**
     * For push-message queries, only UNAUTHORIZED and ACCESS_DENIED get their own wording, as a
     * deactivated and a locked account. The texts are fixed strings, so no Context is taken.
     */
    private fun pushMessagesErrorText(): String {
        return when (status) {
            ErrorStatus.UNAUTHORIZED -> "Das Konto ist deaktiviert"
            ErrorStatus.ACCESS_DENIED -> "Das Konto ist gesperrt"
            else -> "Unbekanntes Problem beim Abfragen der Push-Nachrichten"
        }
    }

    /**
     * ACCESS_REFUSED and UNAUTHORIZED share the user-permission text, while PERMISSION_DENIED has
     * its own. Request-format problems (INVALID_JSON, MISSING_PARAMETER) are grouped with
     * TECHNICAL_PROBLEM under a retry text. ACCOUNT_ALREADY_EXISTS is matched only in this helper.
     */
    private fun guestUserRegistrationErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.PERMISSION_DENIED -> context.getString(R.string.guest_user_registration_permission_error)
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED -> context.getString(R.string.guest_user_registration_user_permission_error)
            ErrorStatus.TECHNICAL_PROBLEM, ErrorStatus.INVALID_JSON, ErrorStatus.MISSING_PARAMETER -> context.getString(
                R.string.guest_user_registration_technical_error_retry
            )
            ErrorStatus.ACCOUNT_ALREADY_EXISTS -> context.getString(R.string.guest_user_registration_already_exists)
            else -> context.getString(R.string.guest_user_registration_unknownerror)
        }
    }

    /**
     * Groups statuses the same way as guest registration but has no already-exists case, so
     * ACCOUNT_ALREADY_EXISTS here yields the unknown-error text.
     */
    private fun guestUserDeletionErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.PERMISSION_DENIED -> context.getString(R.string.guest_user_deletion_permission_error)
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED -> context.getString(R.string.guest_user_deletion_user_permission_error)
            ErrorStatus.TECHNICAL_PROBLEM, ErrorStatus.INVALID_JSON, ErrorStatus.MISSING_PARAMETER -> context.getString(
                R.string.guest_user_deletion_technical_error_retry
            )
            else -> context.getString(R.string.guest_user_deletion_unknownerror)
        }
    }

    /**
     * Unknown model or manufacturer counts as a technical, retryable problem. DEVICE_NOT_ALLOWED
     * maps to the device permission text, not to the user-permission text used for ACCESS_REFUSED
     * and UNAUTHORIZED.
     */
    private fun sensorRegistrationErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED -> context.getString(
                R.string.sensor_registration_register_at_server_user_permission_error
            )
            ErrorStatus.TECHNICAL_PROBLEM,
            ErrorStatus.INVALID_JSON,
            ErrorStatus.MISSING_PARAMETER,
            ErrorStatus.MODEL_UNKNOWN,
            ErrorStatus.MANUFACTURER_UNKNOWN ->
                context.getString(R.string.sensor_registration_register_at_server_technical_error_retry)
            ErrorStatus.DEVICE_NOT_ALLOWED ->
                context.getString(R.string.sensor_registration_register_at_server_permission_error)
            else -> context.getString(R.string.sensor_registration_register_at_server_unknownerror)
        }
    }

    /**
     * This is the widest mapping. DEVICE_NOT_ALLOWED and MOBILE_NUMBER count as unauthorized, and
     * unknown company or an invalid device class count as technical. ACCESS_DENIED,
     * REGISTRATION_TIMESPAN and COMPANY_MISMATCH each get a dedicated text.
     */
    private fun mobileNumberRegistrationErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.ACCESS_REFUSED,
            ErrorStatus.UNAUTHORIZED,
            ErrorStatus.DEVICE_NOT_ALLOWED,
            ErrorStatus.MOBILE_NUMBER ->
                context.getString(R.string.account_mobile_number_registration_unauthorized)
            ErrorStatus.TECHNICAL_PROBLEM,
            ErrorStatus.INVALID_JSON,
            ErrorStatus.MISSING_PARAMETER,
            ErrorStatus.MODEL_UNKNOWN,
            ErrorStatus.MANUFACTURER_UNKNOWN,
            ErrorStatus.COMPANY_UNKNOWN,
            ErrorStatus.INVALID_DEVICE_CLASS ->
                context.getString(R.string.account_mobile_number_registration_technical_error_retry)
            ErrorStatus.ACCESS_DENIED ->
                context.getString(R.string.account_mobile_number_registration_locked_user_error)
            ErrorStatus.REGISTRATION_TIMESPAN ->
                context.getString(R.string.account_mobile_number_registration_timespan_over)
            ErrorStatus.COMPANY_MISMATCH ->
                context.getString(R.string.account_mobile_number_registration_wrong_application_data)
            else -> context.getString(R.string.account_mobile_number_registration_unknownerror)
        }
    }

    /**
     * MISSING_PARAMETER is not listed here, unlike in the registration helpers, so it falls
     * through to the unknown-error text.
     */
    private fun retrieveGuestAccountErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED -> context.getString(R.string.retrieve_guest_account_permission_error)
            ErrorStatus.TECHNICAL_PROBLEM, ErrorStatus.INVALID_JSON -> context.getString(R.string.retrieve_guest_account_technical_error_retry)
            else -> context.getString(R.string.retrieve_guest_account_unknownerror)
        }
    }

    /**
     * Only this helper groups MALFORMED_PARAMETER with the technical retry case. Any other status,
     * including ACCESS_DENIED, gets the unknown-error text.
     */
    private fun vehicleRegistrationMarkErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED ->
                context.getString(R.string.vehicle_registration_mark_permission_error)
            ErrorStatus.TECHNICAL_PROBLEM, ErrorStatus.INVALID_JSON,
            ErrorStatus.MISSING_PARAMETER, ErrorStatus.MALFORMED_PARAMETER ->
                context.getString(R.string.vehicle_registration_mark_technical_error_retry)
            else -> context.getString(R.string.vehicle_registration_mark_unknownerror)
        }
    }

    /**
     * Only two groups are recognised. For example, MISSING_PARAMETER, which other helpers treat as
     * technical, yields the unknown-error text here.
     */
    private fun functionTestActivationErrorText(context: Context): String {
        return when (status) {
            ErrorStatus.ACCESS_REFUSED, ErrorStatus.UNAUTHORIZED ->
                context.getString(R.string.function_test_activation_not_authorized)
            ErrorStatus.TECHNICAL_PROBLEM, ErrorStatus.INVALID_JSON ->
                context.getString(R.string.function_test_activation_technical_error)
            else -> context.getString(R.string.function_test_activation_unknownerror)
        }
    }


    /**
     * The connection check runs before the dispatch. For example, status NETWORK with
     * REGISTER_SMARTPHONE returns the connection text, never one of the mobile-number texts.
     */
    fun getErrorMessage(context: Context) :String {
        // Connection problems get the same text regardless of the request type
        if (status == ErrorStatus.TIMEOUT || status == ErrorStatus.NETWORK) {
            return ("Es ist ein Verbindungsproblem aufgetreten." +
                    " Bitte versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.")
        }
        // The when has no else branch, so adding a new RequestType value stops this from compiling
        // until a branch for it is added here.
        return when (requestType) {
            RequestType.REGISTER_SMARTPHONE -> mobileNumberRegistrationErrorText(context)
            RequestType.SEND_CAR_LICENSE_PLATE -> vehicleRegistrationMarkErrorText(context)
            RequestType.SEND_FUNCTION_TEST_EMERGENCY_MESSAGE -> functionTestActivationErrorText(context)
            RequestType.SEND_EMERGENCY_MESSAGE -> sendEmergencyMessageErrorText(context)
            RequestType.GET_PUSH_MESSAGES -> pushMessagesErrorText()
            RequestType.UPDATE_PUSH_REFERENCE -> pushReferenceErrorText()
            RequestType.REGISTER_SENSOR -> sensorRegistrationErrorText(context)
            RequestType.RETRIEVE_GUEST_ACCOUNTS -> retrieveGuestAccountErrorText(context)
            RequestType.DELETE_GUEST_ACCOUNT -> guestUserDeletionErrorText(context)
            RequestType.CREATE_GUEST_ACCOUNT -> guestUserRegistrationErrorText(context)
        }

    }



    /**
     * Returns one fixed text for every status, so push-reference update failures are not told
     * apart by status.
     */
    private fun pushReferenceErrorText(): String {
        return "Unbekanntes Problem beim aktualisieren der PushReference"
    }

    private fun sendEmergencyMessageErrorText(context: Context): String {
        return "TODO"
    }

}
