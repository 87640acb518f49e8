package sensor

import android.content.Context
import services.AppServices

/**
 * Compares the SIM id stored at registration with the SIM id the phone has now.
 */
class SimChangeCheckImpl : SimChangeCheck {
    override fun isChangeRequired(context: Context): Boolean {
        return AppServices.appStore.simId != AppServices.phoneService.getSessionToken(context)
    }
}
