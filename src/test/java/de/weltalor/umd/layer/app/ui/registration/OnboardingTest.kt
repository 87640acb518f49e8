/*
 * Drives the onboarding screens end to end under Robolectric: account registration, license plate,
 * the function test call and its result, checking the stored activation state and what the backend
 * recorded. The platform does not chain screens here, so each test pulls the intents that
 * activities started from the application shadow and builds the next activity from them through
 * started(). The shared intents list keeps intents that were drained but not yet matched, so
 * waiting for one screen never loses another one started alongside it. testCall plays the
 * platform's telephony part: it sets the call state, delivers the call service's start commands by
 * hand and, for a held call, waits in real time before hanging up.
 */
package de.weltalor.umd.layer.app.ui.registration

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.registration.account.InitialRegisterAccountActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestAwaitingResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallService
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallingActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestNegativeResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestPositiveResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import de.weltalor.umd.layer.app.ui.registration.licensePlate.RegisterLicensePlateActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import overview.RegisteredStart
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Every activity intent started so far, from any context, in order. */
    private val intents = mutableListOf<Intent>()

    /**
     * Each round drains newly started intents, then stops as soon as one matches, or else runs the
     * main looper and sleeps. The first match is removed from intents and returned, so each intent
     * is consumed once. If nothing matches within the bound, first throws NoSuchElementException.
     */
    private fun startedIntent(matches: (Intent) -> Boolean): Intent {
        // bounded in real time (90 s): the call service times the call on the real clock, up to a minute
        for (round in 0 until 9000) {
            // nextStartedActivity returns null once the queue is empty, and that null ends the
            // sequence.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { intents.add(it) }
            if (intents.any(matches)) break
            // Runs posted work such as backend replies and timers, which may start the awaited
            // activity.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return intents.first(matches).also { intents.remove(it) }
    }

    /**
     * Takes the intent naming the expected class and runs the activity through setup (create,
     * start, resume), as the platform would after startActivity.
     */
    private fun <T : Activity> started(expected: Class<T>): T =
        Robolectric.buildActivity(expected, startedIntent { it.component?.className == expected.name }).setup().get()

    /** Two seconds for the backend's answers to arrive on the main looper. */
    private fun settle() = repeat(100) {
        // Idle runs whatever is already due, and the sleep gives work on other threads time to
        // post to the looper before the next round.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()

    /** Dials the test call and runs the call service as the platform would, with the call held or never answered. */
    private fun testCall(start: Activity, answered: Boolean): Activity {
        // The call state is set before dialling. OFFHOOK makes the call read as answered, and IDLE
        // makes it read as never picked up.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(
            if (answered) TelephonyManager.CALL_STATE_OFFHOOK else TelephonyManager.CALL_STATE_IDLE)
        start.type(R.id.mobileNumber, Backend.MOBILE_NUMBER)
        start.click(R.id.callButton)
        // The calling screen's intent and the ACTION_CALL intent may arrive in either order,
        // because the shared list keeps whichever one is not matched yet.
        val calling = startedIntent { it.component?.className == FunctionTestCallingActivity::class.java.name }
        val call = startedIntent { it.action == Intent.ACTION_CALL }
        // The tel: data string is URI-encoded, so the resource number is encoded the same way
        // before the suffix is compared.
        assertTrue(call.dataString!!.endsWith(Uri.encode(app.getString(R.string.test_call_number))))
        // the controller reuses one intent for its two starts; the platform would deliver "start", then "monitor"
        listOf("start", "monitor").forEach {
            // Robolectric only records started services, so the last recorded service intent is
            // copied, given each action in turn, and fed to a service built by hand.
            val intent = Intent(shadowOf(app).nextStartedService).setAction("FunctionTestCallService.action.$it")
            // Flags 0 and start id 1, as a first start would carry.
            Robolectric.buildService(FunctionTestCallService::class.java, intent).create().startCommand(0, 1)
        }
        // The calling screen is built only after the service has been given both actions.
        Robolectric.buildActivity(FunctionTestCallingActivity::class.java, calling).setup()
        if (answered) {
            // held for more than eight seconds, then hung up
            Thread.sleep(8500)
            // Going from OFFHOOK to IDLE is the hang-up that the call service observes.
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_IDLE)
        }
        // An answered call leads to the awaiting screen, and an unanswered one goes straight to
        // the negative result.
        return started(if (answered) FunctionTestAwaitingResultActivity::class.java else FunctionTestNegativeResultActivity::class.java)
    }

    @Test
    fun registrationLicensePlateAndFunctionTestEndOnFullAccess() {
        // Read only for the initialization it causes, so the backend exists before the first
        // screen sends a request.
        Backend.server
        val register = Robolectric.buildActivity(InitialRegisterAccountActivity::class.java).setup().get()
        register.type(R.id.accountID, "7a7b7c")
        register.type(R.id.activationCode, "H3J4K5M6")
        register.type(R.id.mobileNumber, "01701234567")
        // On the backend's acceptance, the plate screen is started; started() below waits for it.
        register.click(R.id.process_registration_data)

        val plate = started(RegisterLicensePlateActivity::class.java)
        plate.type(R.id.licensePlatePart1, "B")
        plate.type(R.id.licensePlatePart2, "AB")
        plate.type(R.id.licensePlatePart3, "1234")
        plate.click(R.id.register_license_plate)
        val start = started(FunctionTestStartActivity::class.java)
        // The id was typed in lower case but is looked up in upper case. The three parts "B", "AB"
        // and "1234" are stored as part1, a hyphen, then parts 2 and 3: "B-AB1234".
        assertEquals("B-AB1234", Backend.server.licensePlateOf("7A7B7C"))

        val awaiting = testCall(start, answered = true)
        // The positive screen is started by the awaiting screen once the backend reports a result
        // for the test call.
        val positive = started(FunctionTestPositiveResultActivity::class.java)
        positive.click(R.id.function_test_result_close)
        // Closing the positive result screen is what sets full access.
        assertEquals(ActivationState.FULL_ACCESS, AppServices.appStore.activationState)
        // Throws if the overview is never requested after closing.
        startedIntent { it.component?.className == OverviewActivity::class.java.name }
    }

    @Test
    fun wrongCodeShowsTheBackendsErrorAndUnlocksTheFormAndAnEmptyNumberIsMarked() {
        // Read for its initialization, as in the first test.
        Backend.server
        val register = Robolectric.buildActivity(InitialRegisterAccountActivity::class.java).setup().get()
        register.type(R.id.accountID, "A1B2C3")
        register.type(R.id.activationCode, "K7M2P9QA")
        register.type(R.id.mobileNumber, "")
        // The empty number is caught on the device: the field is marked and no request is sent.
        register.click(R.id.process_registration_data)
        // The missing_data error must be on the mobile number's layout.
        assertEquals(app.getString(R.string.missing_data), register.findViewById<TextInputLayout>(R.id.mobileNumberTextInputLayout).error)

        register.type(R.id.mobileNumber, "01701234567")
        register.click(R.id.process_registration_data)
        // Polls until the error dialog for the rejected code is shown.
        Backend.await { ShadowDialog.getLatestDialog() != null }
        // After the backend's error, the submit button is usable again.
        assertTrue(register.findViewById<Button>(R.id.process_registration_data).isEnabled)
        // A rejected code starts no next screen.
        assertNull(shadowOf(register).nextStartedActivity)
    }

    @Test
    fun aTestCallThatIsNeverAnsweredEndsNegative() {
        // Registers straight with the backend and sets FUNCTION_TEST, so the start screen can be
        // built without going through the registration screens.
        Backend.register("A1B2C3", "K7M2P9QX")
        AppServices.appStore.activationState = ActivationState.FUNCTION_TEST
        testCall(Robolectric.buildActivity(FunctionTestStartActivity::class.java).setup().get(), answered = false)
        // The negative screen, or what led to it, stores the negative state.
        assertEquals(ActivationState.FUNCTION_TEST_NEGATIVE_RESULT, AppServices.appStore.activationState)
    }

    /**
     * RegisteredStart.register leaves a positive result on the backend, and the new awaiting
     * screen must not take it as its own.
     */
    @Test
    fun aRepeatedFunctionTestWaitsForItsOwnResult() {
        // a first function test that ended positive
        RegisteredStart.register("A1B2C3", "K7M2P9QX")

        // the next test, after a new mobile number: the first result is not its own
        Robolectric.buildActivity(FunctionTestAwaitingResultActivity::class.java).setup()
        // Gives the screen's first poll time to get its answer.
        settle()
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { intents.add(it) }
        // Not even the positive result from the first test may be acted on.
        assertTrue(intents.none { it.component?.className?.contains("ResultActivity") == true })
        Backend.server.addFunctionTestResult("A1B2C3", false)
        // the screen polls again after fifteen seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Only the poll after the added negative result starts the negative screen.
        startedIntent { it.component?.className == FunctionTestNegativeResultActivity::class.java.name }
    }

    @Test
    fun leavingTheAwaitingScreenEndsItsPolls() {
        RegisteredStart.register("A1B2C3", "K7M2P9QX")
        val awaiting = Robolectric.buildActivity(FunctionTestAwaitingResultActivity::class.java).setup()
        settle()
        // Back while its next poll is pending; a result comes only afterwards
        awaiting.pause().stop().destroy()
        Backend.server.addFunctionTestResult("A1B2C3", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        settle()
        // The state is still the full access that register left, so no poll after leaving took the
        // negative result.
        assertEquals(ActivationState.FULL_ACCESS, AppServices.appStore.activationState)
    }
}
