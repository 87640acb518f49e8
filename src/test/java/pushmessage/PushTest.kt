/*
 * Runs the push listener under Robolectric and feeds it two messages in turn. The first is a
 * function test result for the saved account, and it must change the stored activation state, the
 * validation state and the poll timestamp. The second has a code that must not be processed, and
 * this can only be seen in the listener's log.
 */
package pushmessage

import com.google.firebase.messaging.RemoteMessage
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import de.weltalor.umd.layer.model.sharedPreferences.MobileNumberValidationState
import de.weltalor.umd.layer.services.os.push.FCMPushListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun functionTestResultIsHandledAndAnUnknownCodeIsNotProcessed() {
        val store = AppServices.appStore
        store.saveActivation(1L, "A1B2C3", "token", "code", 0L)
        store.accountSid = 1L
        // The test sets the state that the result message is expected to change: awaiting a result
        // becomes a positive result.
        store.activationState = ActivationState.FUNCTION_TEST_AWAITING_RESULT
        val listener = Robolectric.buildService(FCMPushListener::class.java).create().get()

        listener.onMessageReceived(RemoteMessage(mapOf("code" to "FUNCTIONAL_TEST_RESULT", "accountId" to "A1B2C3", "result" to "true", "timestamp" to "5")))
        assertEquals(ActivationState.FUNCTION_TEST_POSITIVE_RESULT, store.activationState)
        assertEquals(MobileNumberValidationState.VERIFIED, store.mobileNumberValidationState)
        // The message carries its timestamp as the string "5", which is stored in pollTimestamp as
        // the Long 5.
        assertEquals(5L, store.pollTimestamp)

        listener.onMessageReceived(RemoteMessage(mapOf("code" to "ACCOUNT_LOCKED", "accountId" to "A1B2C3")))
        // The only outcome checked is a log line under the FCMPushListener tag, so changing that
        // tag or the message text breaks this test.
        assertTrue(ShadowLog.getLogsForTag("FCMPushListener").any { it.msg == "The received push message wasn't processed." })
    }
}
