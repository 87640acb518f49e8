package backend

import android.os.Looper
import app.di.ServiceLocator
import app.registration.LicensePlateCallback
import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * The backend stand-in, started once for all tests on the port the app's uri_* strings name, and
 * what the tests need to wait for its answers.
 */
object Backend {
    const val MOBILE_NUMBER = "+491701234567"

    val server: BackendStandIn by lazy {
        val password = "changeit".toCharArray()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance(File(System.getProperty("backend.keystore")), password), password)
        BackendStandIn.start(8443, SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
    }

    /** Idles the main looper, on which Volley delivers, until done() holds; at most ten seconds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer in time", done())
    }

    /** Registers the account as the registration screen does; returns whether a plate is still needed. */
    fun register(accountId: String, activationCode: String): Boolean {
        server
        var plateNeeded: Boolean? = null
        ServiceLocator.accountService.registerAccount(RuntimeEnvironment.getApplication(), accountId, activationCode, MOBILE_NUMBER,
            object : LicensePlateCallback {
                override fun onRegistrationComplete(doRegisterLicensePlate: Boolean) { plateNeeded = doRegisterLicensePlate }
                override fun onRegistrationFailed(errorMessage: String) = fail(errorMessage)
            })
        await { plateNeeded != null }
        return plateNeeded!!
    }
}
