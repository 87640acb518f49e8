/*
 * A negative result screen that sets its own layout and keeps the base's number entry and call
 * button, so the test can be run again.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.os.Bundle
import de.weltalor.umd.R

class FunctionTestNegativeResultActivity : AbstractFunctionTestActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.function_test_negative_result_activity)
        setupToolbar(false)
    }
}
