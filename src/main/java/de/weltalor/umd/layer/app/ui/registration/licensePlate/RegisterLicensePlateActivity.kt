/*
 * Collects a licence plate in three fields and checks the joined form, then disables the form
 * while the account service registers the plate. Success moves on to the function test start and
 * closes this screen, and failure shows the message and reopens the form.
 */
package de.weltalor.umd.layer.app.ui.registration.licensePlate

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.di.ServiceLocator
import app.registration.ActivationCallback
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import validation.ValidationPatterns

/**
 * Asks for the vehicle's licence plate in three parts and registers it for the active account; the
 * function test follows.
 */
class RegisterLicensePlateActivity : AbstractActivity(), View.OnClickListener, ActivationCallback {

    private lateinit var registerButton: Button
    private lateinit var parts: List<EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_license_plate_activity)
        setupToolbar(false)
        parts = listOf(R.id.licensePlatePart1, R.id.licensePlatePart2, R.id.licensePlatePart3).map { findViewById(it) }
        registerButton = findViewById(R.id.register_license_plate)
        registerButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Each part is trimmed and upper-cased before both the check and the registration; for
        // example, " m", "ab" and "123 " are checked as M-AB123.
        val (part1, part2, part3) = parts.map { it.text.toString().trim().uppercase() }
        if (!ValidationPatterns.licensePlatePattern.matches("$part1-$part2$part3")) {
            // The error goes on the third field, whichever part is wrong.
            parts[2].error = getString(R.string.invalid_format)
            return
        }
        // The inputs stay disabled until a callback answers, so a second tap cannot send the plate
        // again.
        setInputsEnabled(false)
        ServiceLocator.accountService.registerLicensePlate(applicationContext, part1, part2, part3, this)
    }

    override fun onActivationSucceeded() {
        startActivity(Intent(this, FunctionTestStartActivity::class.java))
        finish()
    }

    override fun onActivationFailed(errorMessage: String) {
        ServiceLocator.dialogHelper.showMessageDialog(this, errorMessage)
        // Re-enabling the inputs lets the user correct the plate and tap again.
        setInputsEnabled(true)
    }

    private fun setInputsEnabled(enabled: Boolean) {
        registerButton.isEnabled = enabled
        parts.forEach { it.isEnabled = enabled }
        progressIndicator.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
    }
}
