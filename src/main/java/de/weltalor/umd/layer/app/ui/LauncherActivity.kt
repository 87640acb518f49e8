/*
 * Routes each start of the app. On every resume it checks the use terms, then the security terms,
 * then the permissions, and opens the screen for the first one still missing. Once all three hold,
 * it opens the screen for the stored activation state and finishes itself.
 */
package de.weltalor.umd.layer.app.ui

import android.app.Activity
import android.content.Intent
import de.weltalor.umd.layer.app.ui.legal.AcceptSecurityTermActivity
import de.weltalor.umd.layer.app.ui.legal.AcceptUseTermActivity
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.permission.PermissionActivity
import de.weltalor.umd.layer.app.ui.registration.account.InitialRegisterAccountActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestAwaitingResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestCallingActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestNegativeResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestPositiveResultActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import de.weltalor.umd.layer.app.ui.registration.licensePlate.RegisterLicensePlateActivity
import de.weltalor.umd.layer.app.ui.welcome.WelcomeActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import services.AppServices

/**
 * The launcher: the terms and permission screens come first, each finishing back here; then the
 * screen that the stored activation state calls for.
 */
class LauncherActivity : Activity() {

    /**
     * The checks run in onResume, not onCreate, so returning from a terms or permission screen
     * runs them again; after the use terms are accepted, for example, the next resume moves on to
     * the security terms.
     */
    override fun onResume() {
        super.onResume()
        val settings = AppServices.settings()
        when {
            !settings.areTermsAccepted() -> startActivity(Intent(this, AcceptUseTermActivity::class.java))
            !settings.isSecurityTermAccepted() -> startActivity(Intent(this, AcceptSecurityTermActivity::class.java))
            !AppServices.permissionService().verifyPermissions(this) -> startActivity(Intent(this, PermissionActivity::class.java))
            else -> {
                // Only this branch finishes the launcher, so a user who backs out of a terms
                // screen without accepting lands here again and is sent back to that screen.
                startActivity(Intent(this, screenFor(AppServices.appStore.activationState)))
                finish()
            }
        }
    }

    /**
     * Both registration steps share the account screen, FULL_ACCESS goes to the overview, and any
     * state not listed here goes to the welcome screen.
     */
    private fun screenFor(state: ActivationState): Class<out Activity> = when (state) {
        ActivationState.REGISTER_ACCOUNT, ActivationState.REGISTER_MOBILE_NUMBER -> InitialRegisterAccountActivity::class.java
        ActivationState.REGISTER_LICENSE_PLATE -> RegisterLicensePlateActivity::class.java
        ActivationState.FUNCTION_TEST -> FunctionTestStartActivity::class.java
        ActivationState.FUNCTION_TEST_CALL_IN_PROGRESS -> FunctionTestCallingActivity::class.java
        ActivationState.FUNCTION_TEST_AWAITING_RESULT -> FunctionTestAwaitingResultActivity::class.java
        ActivationState.FUNCTION_TEST_NEGATIVE_RESULT -> FunctionTestNegativeResultActivity::class.java
        ActivationState.FUNCTION_TEST_POSITIVE_RESULT -> FunctionTestPositiveResultActivity::class.java
        ActivationState.FULL_ACCESS -> OverviewActivity::class.java
        else -> WelcomeActivity::class.java
    }
}
