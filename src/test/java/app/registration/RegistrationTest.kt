/*
 * Registers a known account against the backend test server and checks what the app stores from
 * the answer. It then creates a guest and checks that neither secret appears in the log. It also
 * checks that the guest comes back after the database is wiped and the account is registered
 * again. The second test checks that a wrong activation code shows up as the app's own
 * unauthorized text.
 */
package app.registration

import app.di.ServiceLocator
import backend.Backend
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.database.account.AccountType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = AppServices.appStore

    @Test
    fun knownAccountIsStoredReportsItsPlateAndGetsItsGuestsBack() {
        // false means the backend already has a plate for this account, and that plate is stored
        // on the local account.
        assertFalse(Backend.register("A1B2C3", "K7M2P9QX"))
        val account = store.profileStore.getAccountByAccountId("A1B2C3")
        assertEquals("B-AB1234", account.licensePlate)
        assertEquals(AccountState.IN_REGISTRATION, account.state)
        assertEquals("A1B2C3", store.deviceId)
        assertEquals(Backend.server.securityTokenOf("A1B2C3"), store.securityToken)
        assertEquals(Backend.MOBILE_NUMBER, store.registeredMobileNumber)

        // a guest made from this phone comes back with the next registration after a fresh install
        var guestId: String? = null
        var guestCode: String? = null
        ServiceLocator.accountService.createGuestAccount(context, account.sid, "Anna", object : GuestRegistrationCallback {
            override fun onGuestRegistered(guestAccountID: String, guestAccountActivationCode: String) {
                guestCode = guestAccountActivationCode
                guestId = guestAccountID
            }
            override fun onGuestRegistrationFailed(errorMessage: String) = throw AssertionError(errorMessage)
        })
        Backend.await { guestId != null }
        // neither the access token nor the guest's credentials reach the log
        val secrets = listOf(store.securityToken, guestCode!!)
        // Scans every captured log message for either secret.
        assertTrue(ShadowLog.getLogs().none { log -> secrets.any { it in log.msg } })
        // Room refuses database work on the main thread, so the wipe runs on its own thread; join
        // waits for it before registering again.
        Thread { store.database.clearAllTables() }.apply { start(); join() }
        Backend.register("A1B2C3", "K7M2P9QX")
        // The guest row is rebuilt from the registration answer and linked to the main account's
        // new sid.
        val guest = store.profileStore.getAccountByAccountId(guestId!!)
        assertEquals(AccountType.CREATED_GUEST, guest.type)
        assertEquals("Anna", guest.alias)
        assertEquals(store.profileStore.getAccountByAccountId("A1B2C3").sid, guest.mainAccountSID)
    }

    @Test
    fun wrongActivationCodeBringsTheBackendsStatusAsTheAppsText() {
        // Touches the lazy property so the server is running, because this test calls
        // registerAccount directly rather than through Backend.register.
        Backend.server
        var failure: String? = null
        ServiceLocator.accountService.registerAccount(context, "A1B2C3", "WRONGCOD", Backend.MOBILE_NUMBER, object : LicensePlateCallback {
            override fun onRegistrationComplete(doRegisterLicensePlate: Boolean) = throw AssertionError("registered")
            override fun onRegistrationFailed(errorMessage: String) { failure = errorMessage }
        })
        Backend.await { failure != null }
        assertEquals(context.getString(R.string.account_mobile_number_registration_unauthorized), failure)
    }
}
