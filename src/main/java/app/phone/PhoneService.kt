/*
 * Declares device and app queries that each take a Context: placing a test call, reading a session
 * token, building a formatted code, and reading the network class and version name.
 */
package app.phone

import android.content.Context
import de.weltalor.umd.layer.model.phone.PhoneNetworkClass
import java.io.UnsupportedEncodingException

interface PhoneService {

    @Throws(UnsupportedEncodingException::class)
    fun placeTestCall(context: Context)

    fun getSessionToken(context: Context): String?

    fun getFormattedCode(context: Context): String
    fun getNetworkClass(context: Context): PhoneNetworkClass

    fun getVersionName(context: Context): String
}
