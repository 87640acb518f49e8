/*
 * Drives the account service against the backend test server. Each test registers an account
 * through Backend.register, calls one service method with a callback, and waits with Backend.await
 * until the callback has run. It then compares the server's record with the local store. The
 * failure callbacks throw, so an error message from the service fails the test at once.
 */
package app.registration

import app.di.ServiceLocator
import backend.Backend
import de.weltalor.umd.layer.model.database.account.AccountState
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = AppServices.appStore
    /**
     * Set by the success callbacks; because JUnit makes a fresh instance for each test, this is
     * false at the start of every test.
     */
    private var done = false

    @Test
    fun licensePlateIsSentAndTheStateMovesOnToTheFunctionTest() {
        // true means the backend has no plate for this account yet.
        assertTrue(Backend.register("5E6F7A8B", "ZT4W8N3H"))
        ServiceLocator.accountService.registerLicensePlate(context, "K", "AB", "123", object : ActivationCallback {
            override fun onActivationSucceeded() { done = true }
            override fun onActivationFailed(errorMessage: String) = throw AssertionError(errorMessage)
        })
        Backend.await { done }
        // The three parts come back joined as "K-AB123": the first part, a dash, then the other
        // two run together.
        assertEquals("K-AB123", Backend.server.licensePlateOf("5E6F7A8B"))
        assertEquals("K-AB123", store.profileStore.getAccountByAccountId("5E6F7A8B").licensePlate)
        assertEquals(ActivationState.FUNCTION_TEST, store.activationState)
    }

    @Test
    fun guestIsCreatedThenDeleted() {
        Backend.register("C0FFEE", "R5J9D2LV")
        // sid is the local row key of the main account, which the guest calls need; it is not the
        // backend account ID.
        val mainSid = store.profileStore.getAccountByAccountId("C0FFEE").sid
        var guestId: String? = null
        ServiceLocator.accountService.createGuestAccount(context, mainSid, "Ben", object : GuestRegistrationCallback {
            override fun onGuestRegistered(guestAccountID: String, guestAccountActivationCode: String) { guestId = guestAccountID }
            override fun onGuestRegistrationFailed(errorMessage: String) = throw AssertionError(errorMessage)
        })
        Backend.await { guestId != null }
        assertTrue(Backend.server.guestsOf("C0FFEE").contains(guestId))

        // The guest created above must be the only one listed for this main account.
        val guest = ServiceLocator.accountService.getCreatedGuests(mainSid)!!.single()
        ServiceLocator.accountService.linkGuestAccount(context, mainSid, guest, object : GuestDeactivationCallback {
            override fun onGuestDeactivated() { done = true }
            override fun onGuestDeactivationFailed(errorMessage: String) = throw AssertionError(errorMessage)
        })
        Backend.await { done }
        assertFalse(Backend.server.guestsOf("C0FFEE").contains(guestId))
        // After the server drops the guest, the local guest row stays and is marked as
        // deactivated.
        assertEquals(AccountState.DEACTIVATED, store.profileStore.getAccountByAccountId(guestId!!).state)
    }

    @Test
    fun changedMobileNumberReachesTheBackend() {
        Backend.register("C0FFEE", "R5J9D2LV")
        ServiceLocator.accountService.changeMobileNumber(context, "+491609876543", object : ValidationCallback {
            override fun onValidated() { done = true }
            override fun onValidationFailed(errorMessage: String) = throw AssertionError(errorMessage)
        })
        Backend.await { done }
        assertEquals("+491609876543", Backend.server.mobileNumberOf("C0FFEE"))
        assertEquals("+491609876543", store.registeredMobileNumber)
        // Changing the number also replaces the stored security token with the one the server now
        // holds.
        assertEquals(Backend.server.securityTokenOf("C0FFEE"), store.securityToken)
    }
}
