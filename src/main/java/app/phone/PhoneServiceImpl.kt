/*
 * Implements PhoneService by passing call, SIM, device and network queries to a PhoneInfo obtained
 * from Platform, and by reading version data from AppServices.appStore.
 */
package app.phone

import android.content.Context
import app.platform.Platform
import services.AppServices
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass
import java.io.UnsupportedEncodingException

/**
 * Delegates device queries to PhoneInfo and reads version data from the store.
 */
class PhoneServiceImpl : PhoneService {

    /**
     * The PhoneInfo is fetched once, when this object is built, and reused for every call.
     */
    private val phoneInfo: PhoneInfo = Platform.getPhoneInfo()

    @Throws(UnsupportedEncodingException::class)
    override fun placeTestCall(context: Context) {
        // Reads the number from the test_call_number string resource and hands it to
        // callWithHiddenNumber.
        phoneInfo.callWithHiddenNumber(context, context.getString(R.string.test_call_number))
    }

    override fun getSessionToken(context: Context): String {
        // The return type narrows the interface's nullable String to non-null; the token is the
        // SIM identifier.
        return phoneInfo.getSimIdentifier(context)
    }

    override fun getFormattedCode(context: Context): String {
        val deviceId = phoneInfo.getDeviceId(context)
        // Builds "G-<appVersionCode>-<deviceId>"; for example, version code 12 and device id abc
        // give G-12-abc.
        return "G-%s-%s".format(AppServices.appStore.appVersionCode, deviceId)
    }

    override fun getNetworkClass(context: Context): PhoneNetworkClass {
        return phoneInfo.getNetworkClass(context)
    }

    override fun getVersionName(context: Context): String {
        return AppServices.appStore.appVersion
    }

    companion object
}
