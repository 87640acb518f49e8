/*
 * Compares the term versions shipped as integer resources with the versions the user accepted,
 * which are kept in preferences, and holds the stop-scan-after-connect flag.
 */
package services

import android.content.Context
import de.weltalor.umd.R
import preferences.AppPreferences

/**
 * The user's settings and terms: the term versions the app ships and the versions the user
 * accepted.
 */
class Settings(private val context: Context) {
    private val preferences = AppPreferences(context)

    fun currentTermsVersion(): Int = context.resources.getInteger(R.integer.use_term_version)

    fun getCurrentSecurityTerm(): Int = context.resources.getInteger(R.integer.security_term_version)

    fun setAcceptedTermsVersion(version: Int) = preferences.setUseTermVersionAccepted(version)

    fun setAcceptedSecurityTerm(version: Int) = preferences.setSecurityTermVersionAccepted(version)

    /**
     * Example: shipped version 3 with accepted 2 gives false, and accepted 3 or higher gives true;
     * a raised resource version asks again.
     */
    fun areTermsAccepted(): Boolean = preferences.useTermVersionAccepted >= currentTermsVersion()

    fun isSecurityTermAccepted(): Boolean = preferences.securityTermVersionAccepted >= getCurrentSecurityTerm()

    fun isStopScanAfterConnect(): Boolean = preferences.isStopScanAfterConnect()

    fun setStopScanAfterConnect(stop: Boolean) = preferences.setStopScanAfterConnect(stop)
}
