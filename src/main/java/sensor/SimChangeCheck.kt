package sensor

import android.content.Context

/**
 * Tells whether the phone's SIM differs from the one its mobile number was registered with.
 */
interface SimChangeCheck {
    fun isChangeRequired(context: Context): Boolean
}
