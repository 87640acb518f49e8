/*
 * Reads the device and SIM identifiers, the phone number and the current mobile network generation
 * through Settings and TelephonyManager, and places calls with the caller number hidden. Reads
 * that need a permission return an empty string when they are refused or yield nothing, so callers
 * always get a non-null String.
 */
package app.phone

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The phone queries that do not differ between API levels.
 */
abstract class BasePhoneInfo : PhoneInfo {

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // The setting can be null, so it is turned into an empty string.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * Maps the mobile network type to its generation; a type not listed gives UNKNOWN.
     */
    @Suppress("DEPRECATION")
    fun resolveNetworkClass(context: Context): PhoneNetworkClass {
        // The service is looked up on every call, so the result reflects the network at that
        // moment.
        return when ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> PhoneNetworkClass.MOBILE_2G
            // For example, NETWORK_TYPE_HSPAP falls in this group and gives MOBILE_3G.
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> PhoneNetworkClass.MOBILE_3G
            // IWLAN is counted with LTE as 4G.
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN -> PhoneNetworkClass.MOBILE_4G
            TelephonyManager.NETWORK_TYPE_NR -> PhoneNetworkClass.MOBILE_5G
            else -> PhoneNetworkClass.UNKNOWN
        }
    }

    /**
     * The SIM serial number, else the subscriber id; "" when neither can be read, also for lack of
     * permission.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    override fun getSimIdentifier(context: Context): String {
        val phoneService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            // A blank serial is skipped, so "" or "  " falls through to subscriberId; a null
            // subscriberId then gives "".
            phoneService.simSerialNumber
                ?.takeIf { it.isNotBlank() }
                ?: phoneService.subscriberId
                ?: ""
        } catch (exception: SecurityException) {
            ""
        }
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    override fun readPhoneNumber(context: Context): String {
        val phoneService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            // A null number becomes "", and a missing permission is caught as a SecurityException
            // with the same result.
            phoneService.line1Number ?: ""
        } catch (exception: SecurityException) {
            ""
        }
    }

    /**
     * Dials the number with "#31#" in front, which hides the caller's number for this call.
     */
    @SuppressLint("MissingPermission")
    @Throws(UnsupportedEncodingException::class)
    override fun callWithHiddenNumber(context: Context, number: String) {
        // Encoding the whole string turns each "#" into "%23", so Uri.parse keeps it in the number
        // rather than reading it as a fragment.
        val uri = Uri.parse("tel:" + URLEncoder.encode("#31#$number", "UTF-8"))
        // The flag allows starting the call from a context that is not an activity.
        context.startActivity(Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
