package de.weltalor.umd.layer.app.ui.registration

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.registration.account.InitialRegisterAccountActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestAwaitingResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallService
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallingActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestNegativeResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestPositiveResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import de.weltalor.umd.layer.app.ui.registration.licensePlate.RegisterLicensePlateActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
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
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> started(from: Context, expected: Class<T>): T {
        Backend.await { shadowOf(app).peekNextStartedActivity() != null || (from is Activity && shadowOf(from).peekNextStartedActivity() != null) }
        val intent = (if (from is Activity) shadowOf(from).nextStartedActivity else null) ?: shadowOf(app).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()

    /** Dials the test call and runs the call service as the platform would, with the call held or never answered. */
    private fun testCall(start: Activity, answered: Boolean): Activity {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(
            if (answered) TelephonyManager.CALL_STATE_OFFHOOK else TelephonyManager.CALL_STATE_IDLE)
        start.type(R.id.mobileNumber, Backend.MOBILE_NUMBER)
        start.click(R.id.callButton)
        started(start, FunctionTestCallingActivity::class.java)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertTrue(call.dataString!!.endsWith(Uri.encode(app.getString(R.string.test_call_number))))
        var service: Service? = null
        repeat(2) { service = Robolectric.buildService(FunctionTestCallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, it).get() }
        return started(service!!, if (answered) FunctionTestAwaitingResultActivity::class.java else FunctionTestNegativeResultActivity::class.java)
    }

    @Test
    fun registrationLicensePlateAndFunctionTestEndOnFullAccess() {
        Backend.server
        val register = Robolectric.buildActivity(InitialRegisterAccountActivity::class.java).setup().get()
        register.type(R.id.accountID, "5e6f7a8b")
        register.type(R.id.activationCode, "ZT4W8N3H")
        register.type(R.id.mobileNumber, "01701234567")
        register.click(R.id.process_registration_data)

        val plate = started(register, RegisterLicensePlateActivity::class.java)
        plate.type(R.id.licensePlatePart1, "B")
        plate.type(R.id.licensePlatePart2, "AB")
        plate.type(R.id.licensePlatePart3, "1234")
        plate.click(R.id.register_license_plate)
        val start = started(plate, FunctionTestStartActivity::class.java)
        assertEquals("B-AB1234", Backend.server.licensePlateOf("5E6F7A8B"))

        val awaiting = testCall(start, answered = true)
        val positive = started(awaiting, FunctionTestPositiveResultActivity::class.java)
        positive.click(R.id.function_test_result_close)
        assertEquals(ActivationState.FULL_ACCESS, AppServices.appStore.activationState)
        assertEquals("OverviewActivity", shadowOf(positive).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
    }

    @Test
    fun wrongCodeShowsTheBackendsErrorAndUnlocksTheFormAndAnEmptyNumberIsMarked() {
        Backend.server
        val register = Robolectric.buildActivity(InitialRegisterAccountActivity::class.java).setup().get()
        register.type(R.id.accountID, "A1B2C3")
        register.type(R.id.activationCode, "K7M2P9QA")
        register.type(R.id.mobileNumber, "")
        register.click(R.id.process_registration_data)
        assertEquals(app.getString(R.string.missing_data), register.findViewById<TextInputLayout>(R.id.mobileNumberTextInputLayout).error)

        register.type(R.id.mobileNumber, "01701234567")
        register.click(R.id.process_registration_data)
        Backend.await { ShadowDialog.getLatestDialog() != null }
        assertTrue(register.findViewById<Button>(R.id.process_registration_data).isEnabled)
        assertNull(shadowOf(register).nextStartedActivity)
    }

    @Test
    fun aTestCallThatIsNeverAnsweredEndsNegative() {
        Backend.register("A1B2C3", "K7M2P9QX")
        AppServices.appStore.activationState = ActivationState.FUNCTION_TEST
        testCall(Robolectric.buildActivity(FunctionTestStartActivity::class.java).setup().get(), answered = false)
        assertEquals(ActivationState.FUNCTION_TEST_NEGATIVE_RESULT, AppServices.appStore.activationState)
    }
}
