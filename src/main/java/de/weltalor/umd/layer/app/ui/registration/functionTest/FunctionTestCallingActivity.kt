package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import services.AppServices

/**
 * Function test UI:
 * Shown while the function test call is in progress.
 */
class FunctionTestCallingActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_test_call_in_progress_activity)
        setupToolbar(false)
        // Without a monitoring service no call result can arrive, so the flow goes straight to the
        // negative result.
        if (!FunctionTestCallService.isMonitoring) {
            // The service is not monitoring the call, so just handle the call as missed
            AppServices.appStore.activationState = ActivationState.FUNCTION_TEST_NEGATIVE_RESULT
            val resultActivitiyIntent = Intent(applicationContext, FunctionTestNegativeResultActivity::class.java)
            resultActivitiyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(resultActivitiyIntent)
            finish()
        }
        findViewById<ProgressBar>(R.id.toolbar_progress_bar).visibility = View.VISIBLE
    }
}
