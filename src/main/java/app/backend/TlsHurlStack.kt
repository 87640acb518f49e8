/*
 * Gives each connection Volley opens a freshly built TLS SSLContext using AppTrustManager, plus
 * TrustedHostnameVerifier. That verifier accepts a host only if it ends with the configured suffix
 * and also passes the platform's default check.
 */
package app.backend

import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import com.android.volley.toolbox.HurlStack

/**
 * Creates HTTPS connections with a TLS socket factory and the trusted host name verifier.
 *
 * @see HurlStack
 */
class TlsHurlStack : HurlStack() {

    override fun createConnection(url: URL): HttpURLConnection {
        // Only HTTPS URLs work here: for an http URL this cast throws ClassCastException outside
        // the try.
        val connecion = super.createConnection(url) as HttpsURLConnection
        try {
            val sslcontext = SSLContext.getInstance("TLS")
            sslcontext.init(null, arrayOf(AppTrustManager()), SecureRandom())
            connecion.setSSLSocketFactory(sslcontext.socketFactory)
            connecion.setHostnameVerifier(TrustedHostnameVerifier());
            return connecion
        } catch (e: Exception) {
            e.printStackTrace()
            // After printing, the exception is rethrown, so Volley still sees the failure.
            throw e
        }
    }
}
