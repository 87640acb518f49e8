/*
 * Declares the permission operations callers use: checking a grant, asking whether to show a
 * rationale, and requesting permissions under a result ID.
 */
package permission.check

import android.app.Activity
import android.content.Context

interface PermissionChecker {
    fun hasPermission(context: Context, permissionName: String): Boolean
    fun shouldShowPermissionRationale(activity: Activity, permissionName: String): Boolean
    fun requestPermissions(activity: Activity, resultID: Int, vararg permissionNames: String?)
}
