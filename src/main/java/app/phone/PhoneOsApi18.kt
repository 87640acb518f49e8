/*
 * Reads a device identifier and the current network class through the platform's telephony and
 * connectivity services. getDeviceId prefers the telephony device ID and falls back to
 * getAndroidId. getNetworkClass maps the active connection: Wi-Fi becomes WIFI, every mobile
 * subtype goes to resolveNetworkClass, and anything else becomes UNKNOWN.
 */
package app.phone

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import logging.Logger
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass

internal open
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class PhoneOsApi18 : BasePhoneInfo() {

    /**
     * Lint flags reads of hardware identifiers such as TelephonyManager.deviceId; this suppresses
     * that check.
     */
    @SuppressLint("HardwareIds")
    override fun getDeviceId(context: Context): String {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            .run {
                try {
                    val deviceId = this.deviceId
                    // A null or blank device ID falls back to getAndroidId instead of returning an
                    // empty value.
                    if (deviceId.isNullOrBlank()) {
                        getAndroidId(context)
                    } else {
                        deviceId
                    }
                } catch (e: SecurityException) {
                    // A SecurityException, thrown when the phone-state permission is missing, is
                    // logged. The method then returns an empty string, so callers never see the
                    // exception.
                    Logger.error(
                        TAG,
                        "Unable to read device ID due to SecurityException! ${e.message}",
                        e
                    )
                    ""
                }
            }
    }

    override fun getNetworkClass(context: Context): PhoneNetworkClass {
        // activeNetworkInfo is null when there is no default network, and the trailing elvis then
        // yields UNKNOWN.
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
            ?.run {
                when {
                    this.type == ConnectivityManager.TYPE_WIFI -> PhoneNetworkClass.WIFI
                    // TYPE_MOBILE and the DUN, HIPRI, MMS and SUPL variants all use
                    // resolveNetworkClass. For example, an Ethernet connection falls to else and
                    // gives UNKNOWN.
                    this.type == ConnectivityManager.TYPE_MOBILE -> resolveNetworkClass(context)
                    this.type == ConnectivityManager.TYPE_MOBILE_DUN -> resolveNetworkClass(context)
                    this.type == ConnectivityManager.TYPE_MOBILE_HIPRI -> resolveNetworkClass(context)
                    this.type == ConnectivityManager.TYPE_MOBILE_MMS -> resolveNetworkClass(context)
                    this.type == ConnectivityManager.TYPE_MOBILE_SUPL -> resolveNetworkClass(context)
                    else -> PhoneNetworkClass.UNKNOWN
                }
            }
            ?: PhoneNetworkClass.UNKNOWN
    }

    companion object {
        private const val TAG = "PhoneOSServiceApi18"
    }
}
