/*
 * Passes each check and request straight to the AndroidX compat helpers. A request answers later,
 * through the activity's onRequestPermissionsResult under the same resultID.
 */
package permission.check

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions (API 23 and up): the user grants them while the app runs.
 */
class PermissionCheckerApi23 : PermissionChecker {
    override fun hasPermission(context: Context, permissionName: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED
    }

    override fun shouldShowPermissionRationale(activity: Activity, permissionName: String): Boolean {
        // False both before the first request and after the user chose not to be asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)
    }

    override fun requestPermissions(activity: Activity, resultID: Int, vararg permissionNames: String?) {
        ActivityCompat.requestPermissions(activity, permissionNames, resultID)
    }
}
