package app.phone

import android.content.Context
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass
import java.io.UnsupportedEncodingException

interface PhoneInfo {

    fun getDeviceId(context: Context): String

    fun getNetworkClass(context: Context): PhoneNetworkClass

    /**
     * An empty string when the SIM cannot be read.
     */
    fun getSimIdentifier(context: Context): String

    /**
     * The phone's own number as the SIM reports it; an empty string when it cannot be read.
     */
    fun readPhoneNumber(context: Context): String

    @Throws(UnsupportedEncodingException::class)
    fun callWithHiddenNumber(context: Context, number: String)
}
