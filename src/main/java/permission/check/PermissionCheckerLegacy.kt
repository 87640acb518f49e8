package permission.check

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * Below API 23 every permission is granted at install, so nothing is asked at run time and a request
 * reports all permissions granted under its resultID.
 */
class PermissionCheckerLegacy : PermissionChecker {
    override fun hasPermission(context: Context, permissionName: String): Boolean = true

    override fun shouldShowPermissionRationale(activity: Activity, permissionName: String): Boolean = false

    override fun requestPermissions(activity: Activity, resultID: Int, vararg permissionNames: String?) {
        val names = permissionNames.filterNotNull().toTypedArray()
        (activity as? ActivityCompat.OnRequestPermissionsResultCallback)
            ?.onRequestPermissionsResult(resultID, names, IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
    }
}
