/*
 * Lets the user confirm a mobile number and then start a function test call. On each start, the
 * views are bound and the number field is filled, either with the stored registered number or with
 * the number read from the phone. Tapping the call button adds the country prefix, checks the
 * format, disables input and passes the number to the account service. The answer comes back
 * through the ValidationCallback methods, which either start the test call or re-enable input.
 * Subclasses must set a layout holding these views in onCreate, before onStart runs.
 */
package de.weltalor.umd.layer.app.ui.registration.functionTest

import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.di.ServiceLocator
import app.registration.ValidationCallback
import validator.TextInputValidator
import com.google.android.material.textfield.TextInputLayout
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import services.AppServices
import logging.Logger
import validation.ValidationPatterns

abstract class AbstractFunctionTestActivity : AbstractActivity(), View.OnClickListener, ValidationCallback {

    private lateinit var mobileNumberEditText: EditText
    private lateinit var callButton: Button
    private lateinit var mobileNumberEditTextValidator: TextInputValidator

    companion object {
        private const val LOG_TAG = "AbstractFunctionTestActivity"
    }

    /**
     * The number is valid: the test call starts and the calling screen is shown.
     */
    override fun onValidated() {
        ServiceLocator.functionTestHandler.startTestCall(applicationContext)
        startActivity(Intent(this, FunctionTestCallingActivity::class.java))
        finish()
    }

    /**
     * Input was disabled in onClick while the request ran, so it is enabled again here to let the
     * user correct the number and try again.
     */
    override fun onValidationFailed(errorMessage: String) {
        Logger.error(LOG_TAG, "ERROR: $errorMessage")
        ServiceLocator.dialogHelper.showError(this, errorMessage)
        setInputEnabled(true)
    }

    /**
     * Views are looked up here rather than in onCreate, so the subclass's setContentView has
     * already run. Because onStart runs every time the screen comes back, the number field is
     * reset on each return.
     */
    override fun onStart() {
        super.onStart()

        initViews()
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        } else if (view == callButton) {
            ensureCountryPrefix()
            // An invalid number stops here: nothing is sent and input stays enabled.
            if (isMobileNumberValid()) {
                setInputEnabled(false)
                val accountService = ServiceLocator.accountService
                // The activity itself is passed as the callback, so the outcome arrives in
                // onValidated or onValidationFailed.
                accountService.changeMobileNumber(applicationContext, getMobileNumberText(), this)
            }
        }
    }

    private fun initViews()
    {
        callButton = findViewById(R.id.callButton)
        callButton.setOnClickListener(this)

        val missingDataDescription = getString(R.string.missing_data)
        val invalidDescription = getString(R.string.invalid_format)

        val mobileNumberTextInputLayout = findViewById<TextInputLayout>(R.id.mobileNumberTextInputLayout)
        // The validator is built anew on every start from the phone pattern and the missing-data
        // and invalid-format texts.
        mobileNumberEditTextValidator = TextInputValidator(mobileNumberTextInputLayout,
                missingDataDescription, invalidDescription, ValidationPatterns.phonePattern)
        mobileNumberEditText = findViewById(R.id.mobileNumber)

        // The saved mobile number is prefilled only when the stored session token equals the
        // current one. Otherwise the phone's own number is read.
        val lastSessionSuccessfullyValidated = AppServices.appStore.simId
        val currentSessionToken = AppServices.phoneService.getSessionToken(applicationContext)
        val initialNumber: String
        if (lastSessionSuccessfullyValidated != currentSessionToken) {
            initialNumber = AppServices.telephony().readPhoneNumber(this)
        } else {
            initialNumber = AppServices.appStore.registeredMobileNumber
        }
        setMobileNumber(initialNumber)
    }

    private fun setInputEnabled(enabled: Boolean) {
        callButton.isEnabled = enabled
        mobileNumberEditText.isEnabled = enabled
        // The progress indicator is visible exactly while input is disabled, that is while the
        // number change request is pending.
        progressIndicator.visibility = if (enabled)  View.INVISIBLE else  View.VISIBLE
    }

    /**
     * Text that already starts with +49 is left alone. Otherwise each match of countryCodePattern
     * is replaced by +49. Text with no match stays unchanged and is left for validation to judge.
     */
    private fun ensureCountryPrefix() {
        if (!getMobileNumberText().startsWith("+49")) {
            setMobileNumber(ValidationPatterns.countryCodePattern.replace(getMobileNumberText(), "+49"))
        }
    }

    private fun setMobileNumber(number: String) {
        mobileNumberEditText.text = Editable.Factory.getInstance().newEditable(number)
    }

    private fun isMobileNumberValid(): Boolean {
        return mobileNumberEditTextValidator.validate(mobileNumberEditText.text)
    }

    private fun getMobileNumberText(): String {
        return mobileNumberEditText.text.toString()
    }

}
