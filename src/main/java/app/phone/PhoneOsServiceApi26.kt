/*
 * Picks a device ID on API 26 and later, trying IMEI, then MEID, then getAndroidId, and returns an
 * empty string when reading them throws SecurityException.
 */
package app.phone

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import logging.Logger

@RequiresApi(Build.VERSION_CODES.O)
internal open class PhoneOsServiceApi26 : PhoneOsApi18() {

    @SuppressLint("HardwareIds")
    override fun getDeviceId(context: Context): String {
        val phoneService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            // Blank values count as missing, so an empty IMEI falls through to the MEID just as a
            // null one does.
            phoneService.imei
                ?.takeIf { it.isNotBlank() }
                ?: phoneService.meid
                ?.takeIf { it.isNotBlank() }
                ?: getAndroidId(context)
        }
        catch (exception: SecurityException) {
            Logger.error("PhoneOSServiceApi26", "Unable to read device ID due to SecurityException! ${exception.message}", exception)
            ""
        }
    }
}
