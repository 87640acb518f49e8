package permissions

import android.app.Activity
import android.content.Context

/**
 * This interface is used to declare functions concerning support functions to ease permission checks.
 */
interface PermissionChecker {
    /**
     * This function checks if runtime permissions required by the UMD app are on "granted" state.
     * This check is performed based on permission check results retrieved by [hasPhonePermissions] and [hasLocationPermissions].
     * The result returned by this function will be "false" if at least one (or both) of these functions return "false".
     * In addition, the result is reported to the environment state machine.
     * @param context Android content to be used to check for permissions
     * @return true, when both permissions types are in "granted" state, otherwise false
     */
    fun verifyPermissions(context: Context): Boolean

    /**
     * This function checks if runtime permissions for phone features required by the UMD app are in "granted" state.
     * The following permissions are checked:
     * - [Manifest.permission.CALL_PHONE]
     * - [Manifest.permission.READ_PHONE_STATE]
     * @param context Android content to be used to check for permissions
     * @return true, when the required permissions are in "granted" state, otherwise false
     */
    fun hasPhonePermissions(context: Context): Boolean

    /**
     * This function checks if runtime permissions for location features required by the UMD app are in "granted" state.
     * The following permissions are checked:
     * - [Manifest.permission.ACCESS_COARSE_LOCATION]
     * - [Manifest.permission.ACCESS_FINE_LOCATION]
     * @param context Android content to be used to check for permissions
     * @return true, when the required permissions are in "granted" state, otherwise false
     */
    fun hasLocationPermissions(context: Context): Boolean

    /**
     * This function checks if at least one runtime permission required by the UMD app is "permanently denied" by the user.
     * The check uses the "permissions requested" flag stored at UMD preferences. This flag will be "true", if the UMD app
     * has already requested permissions. When a permission is not granted, permissions were already requested and no
     * permission rationale should be shown, then the permission is considered as "permanently denied".
     * This forces the user to manually grant the permission at device settings.
     * @param activity [Activity] used to check the permissions
     * @return true, when at least one required permission is "permanently denied", otherwise false
     */
    fun shouldRequestPermissions(activity: Activity): Boolean

    /**
     * This function starts procedures to ask the user for the runtime permissions required by the UMD application.
     * In addition, the "permissions requested" flag will be stored as UMD preferences to be able to check for
     * "permanently denied" cases in [shouldRequestPermissions].
     * @param activity The current [Activity] that will receive results after the permissions were granted (or not)
     * @param resultID ID passed on as "request code" of the permission request, see [Activity.onRequestPermissionsResult].
     */
    fun requestPermissions(activity: Activity, resultID: Int)
}
