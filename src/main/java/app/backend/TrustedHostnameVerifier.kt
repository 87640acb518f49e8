package app.backend

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Can be used to verify the associated domain server. Accepts only host names ending with the expected domain suffix.
 */
class TrustedHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname != null) {
            val domainRegex: String = PRODUCTION_DOMAIN_REGEX
            // Both checks must pass: the host suffix match and the platform default verification
            // of the host against the session.
            return hostname.endsWith(domainRegex) &&
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        // A null host name is always rejected.
        return false
    }

    companion object {
        private const val PRODUCTION_DOMAIN_REGEX: String = ".backend.example"
    }
}
