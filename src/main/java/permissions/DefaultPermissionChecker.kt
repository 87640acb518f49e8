/*
 * Checks and requests four runtime permissions (call phone, read phone state, coarse and fine
 * location) through the platform permission checker, and remembers in a preferences file whether a
 * request was ever made. verifyPermissions combines the location and phone checks and posts the
 * outcome to the environment state machine. shouldRequestPermissions combines the stored flag with
 * each permission's rationale state to detect permissions the user has permanently refused.
 * requestPermissions sets that flag, so no permission can count as permanently denied until it has
 * run once for this preferences file.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import permission.check.PermissionChecker as PermissionManager
import app.platform.Platform
import app.prefs.PrefsProvider
import environment.EnvironmentStateMachine

class DefaultPermissionChecker : PermissionChecker {
    /**
     * Both collaborators are taken from Platform once, when the instance is created, and are used
     * by every method below.
     */
    private val permissionManager: PermissionManager = Platform.getPermissionChecker()
    private val preferencesProvider: PrefsProvider = Platform.getPrefsProvider()

    companion object {
        // The flag key and preferences file name are shared by wasPermissionRequested and
        // requestPermissions; renaming either makes the flag of existing installs read as false.
        private const val PROPERTY_PERMISSIONS_REQUESTED = "permissionsRequested"
        private const val PREFERENCE_COMPONENT = "de.weltalor.umd.PERMISSIONS"
    }

    /**
     * Android reports no rationale both before the first request and after the user refused for
     * good, so the stored flag separates the two. Example: never requested gives flag false and a
     * result of false, whatever the rationale says.
     */
    private fun isPermanentlyDenied(activity: Activity, permissionName: String): Boolean {
        val hasPermission: Boolean = permissionManager.hasPermission(activity, permissionName)
        val didTryToRequestPermissions = wasPermissionRequested(activity)
        val shouldShowRationale: Boolean = permissionManager.shouldShowPermissionRationale(activity, permissionName)

        return !hasPermission && didTryToRequestPermissions && !shouldShowRationale
    }

    /**
     * False when the file or key was never written, which is the state before the first
     * requestPermissions call.
     */
    private fun wasPermissionRequested(activity: Activity): Boolean {
        return preferencesProvider.openPrefs(activity, PREFERENCE_COMPONENT)
            .getBoolean(PROPERTY_PERMISSIONS_REQUESTED, false)
    }

    /**
     * Both checks always run and exactly one event is posted per call, so the state machine hears
     * from every call, even when nothing changed.
     */
    override fun verifyPermissions(context: Context): Boolean {
        val isLocationGranted = hasLocationPermissions(context)
        val isPhoneGranted = hasPhonePermissions(context)
        val isVerified = isLocationGranted && isPhoneGranted

        if (isVerified) {
            EnvironmentStateMachine.getInstance()
                .postEvent(context, EnvironmentStateEvent.PERMISSIONS_GRANTED)
        } else {
            EnvironmentStateMachine.getInstance()
                .postEvent(context, EnvironmentStateEvent.PERMISSIONS_NOT_GRANTED)
        }

        return isVerified
    }

    override fun hasPhonePermissions(context: Context): Boolean {
        val hasCallPhonePermission = permissionManager.hasPermission(
            context,
            Manifest.permission.CALL_PHONE
        )
        val hasReadPhoneStatePermission = permissionManager.hasPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )

        return hasCallPhonePermission && hasReadPhoneStatePermission
    }

    override fun hasLocationPermissions(context: Context): Boolean {
        val hasCoarseLocationPermission = permissionManager.hasPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val hasFineLocationPermission = permissionManager.hasPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        return hasCoarseLocationPermission && hasFineLocationPermission
    }

    /**
     * True as soon as any one of the four permissions is permanently denied; all four are
     * evaluated every time.
     */
    override fun shouldRequestPermissions(activity: Activity): Boolean {
        val isAccessCoarseLocationPermanentlyDenied =
            isPermanentlyDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        val isAccessFineLocationPermanentlyDenied =
            isPermanentlyDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        val isCallPhonePermanentlyDenied = isPermanentlyDenied(activity, Manifest.permission.CALL_PHONE)
        val isReadPhoneStatePermanentlyDenied =
            isPermanentlyDenied(activity, Manifest.permission.READ_PHONE_STATE)

        return isAccessCoarseLocationPermanentlyDenied ||
                isAccessFineLocationPermanentlyDenied ||
                isCallPhonePermanentlyDenied ||
                isReadPhoneStatePermanentlyDenied
    }

    /**
     * The flag is written with apply, which saves asynchronously, before the request starts;
     * resultID is handed on unchanged so the activity can match the result it receives.
     */
    override fun requestPermissions(activity: Activity, resultID: Int) {
        // Store the flag so that next activity can determine which permissions "permanently denied" state
        preferencesProvider.openPrefs(activity, PREFERENCE_COMPONENT)
            .edit()
            .putBoolean(PROPERTY_PERMISSIONS_REQUESTED, true)
            .apply()

        // Request the permissions
        val requiredPermissionArray = arrayOf(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        permissionManager.requestPermissions(activity, resultID, *requiredPermissionArray)
    }
}
