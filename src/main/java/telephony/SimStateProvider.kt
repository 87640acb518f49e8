package telephony

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Reads the SIM state from the platform's TelephonyManager.
 */
class SimStateProvider(context: Context) : SimStateReader {

    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    override val simState: Int
        get() = telephonyManager.simState
}
