/*
 * The entry screen of the function test: it sets its own layout on top of the base's number entry
 * and call flow, and cancels any pending mobile-number-changed notification.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.os.Bundle
import app.di.ServiceLocator
import de.weltalor.umd.R

class FunctionTestStartActivity : AbstractFunctionTestActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_test_start_activity)
        setupToolbar(false)
        ServiceLocator.notificationSender.cancelMobileNumberChangedNotification(applicationContext)
    }
}
