/*
 * Drives the launcher's first-run flow from one LauncherActivity. It follows each started screen
 * in turn (use terms, security terms, permissions, welcome), finishing each one and resuming the
 * launcher so it starts the next step, until the welcome screen starts account registration. A
 * second test checks that pressing back on the first terms screen opens the close screen and
 * leaves the terms unaccepted.
 */
package de.weltalor.umd.layer.app.ui

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.widget.Button
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.close.CloseActivity
import de.weltalor.umd.layer.app.ui.legal.AcceptSecurityTermActivity
import de.weltalor.umd.layer.app.ui.legal.AcceptUseTermActivity
import de.weltalor.umd.layer.app.ui.permission.PermissionActivity
import de.weltalor.umd.layer.app.ui.registration.account.InitialRegisterAccountActivity
import de.weltalor.umd.layer.app.ui.welcome.WelcomeActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * JUnit builds a new instance for each test, so each test starts from a freshly launched
     * launcher.
     */
    private val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity, expected: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun accept(screen: Activity) {
        // Runs pending main-looper work so the screen is ready before its accept button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<Button>(R.id.accept_button).performClick()
        assertTrue(screen.isFinishing)
        // Pausing and resuming the launcher, as when the finished screen returns to it, makes it
        // start the next step.
        launcher.pause().resume()
    }

    @Test
    fun freshInstallPassesTermsAndPermissionsThenWelcomeStartsRegistration() {
        accept(next(launcher.get(), AcceptUseTermActivity::class.java))
        accept(next(launcher.get(), AcceptSecurityTermActivity::class.java))

        val permission = next(launcher.get(), PermissionActivity::class.java)
        // All four permissions are granted before proceed is clicked, so the permission screen can
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        permission.findViewById<Button>(R.id.proceed_button).performClick()
        assertTrue(permission.isFinishing)
        launcher.pause().resume()

        val welcome = next(launcher.get(), WelcomeActivity::class.java)
        // The launcher finishes once it has handed over to the welcome screen.
        assertTrue(launcher.get().isFinishing)
        welcome.findViewById<Button>(R.id.startRegistration).performClick()
        // The click stores REGISTER_ACCOUNT as the activation state and starts the initial
        // registration screen.
        assertEquals(ActivationState.REGISTER_ACCOUNT, AppServices.appStore.activationState)
        assertEquals(InitialRegisterAccountActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnATermsScreenClosesTheApp() {
        val useTerms = next(launcher.get(), AcceptUseTermActivity::class.java)
        // Back on the use terms screen starts the close screen.
        useTerms.onBackPressed()
        assertEquals(CloseActivity::class.java.name, shadowOf(useTerms).nextStartedActivity.component!!.className)
        // Leaving through back records no acceptance.
        assertFalse(AppServices.settings().areTermsAccepted())
    }
}
