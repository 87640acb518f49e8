/*
 * Base screen for registering an account from an account id, an activation code and a mobile
 * number. A click on the process button first rewrites the fields: the id and code are uppercased
 * and the mobile number gets the +49 prefix. It then runs the three TextInputValidators. With
 * valid input it either shows a dialog, when the local database already holds a guest account for
 * that id, or disables the form and passes the data to
 * ServiceLocator.accountService.registerAccount with this activity as the callback. On success the
 * callback stores the next ActivationState and moves on. On failure it shows the message and
 * enables the form again.
 */
package de.weltalor.umd.layer.app.ui.registration.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import app.di.ServiceLocator
import app.registration.LicensePlateCallback
import validator.TextInputValidator
import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbAdapter
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.app.ui.registration.functionTest.FunctionTestStartActivity
import de.weltalor.umd.layer.app.ui.registration.licensePlate.RegisterLicensePlateActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import services.AppServices
import logging.Logger
import validation.ValidationPatterns

/**
 * The subclasses in this package only add a setupToolbar call after onCreate. Layout, validation
 * and the registration callbacks all live here.
 */
abstract class AbstractRegisterAccountActivity : AbstractActivity(), View.OnClickListener, LicensePlateCallback {

    /**
     * These views and validators are bound in initViews, which onCreate calls right after
     * setContentView. Touching any of them earlier throws, because they are lateinit.
     */
    private lateinit var processDataButton : Button
    private lateinit var accountIDEditText : EditText
    private lateinit var accountIDEditTextValidator : TextInputValidator
    private lateinit var activationCodeEditText : EditText
    private lateinit var activationCodeEditTextValidator : TextInputValidator
    private lateinit var mobileNumberEditText : EditText
    private lateinit var mobileNumberEditTextValidator : TextInputValidator

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_account_activity)

        this.initViews()
    }

    override fun onClick(v : View?) {
        if (v == null) return

        when (v) {
            processDataButton -> {
                // Formatting comes before validation, so the validators and the later registration
                // call see the rewritten text rather than what was typed.
                this.formatInputs()

                if (validateInputs()) {
                    // A local guest account with the same id blocks registration. Only the dialog
                    // is shown, and the form stays enabled.
                    if (isAccountRegistered()) {
                        ServiceLocator.dialogHelper.showDialog(
                                this,
                                R.string.account_data_registration_guest_and_main_user_dialog_content,
                                R.string.account_data_registration_guest_and_main_user_dialog_title
                        )
                    } else {
                        // The form is disabled before the request so the button cannot start a
                        // second registration while one is pending. onRegistrationFailed enables
                        // it again, while success leaves this screen.
                        setInputsEnabled(false)
                        ServiceLocator.accountService.registerAccount(
                                applicationContext,
                                this.getAccountId(),
                                this.getActivationCode(),
                                this.getMobileNumber(),
                                this
                        )
                    }
                }
            }
        }
    }

    private fun initViews() {
        processDataButton = findViewById(R.id.process_registration_data)
        processDataButton.setOnClickListener(this)
        // All three validators share these two messages. Each one gets its own TextInputLayout and
        // pattern.
        val emptyInputMessage : String = getString(R.string.missing_data)
        val invalidInputMessage : String = getString(R.string.invalid_format)

        // Edit AccountID
        val accountIDTextInputLayout : TextInputLayout = findViewById(R.id.accountIDTextInputLayout)
        accountIDEditTextValidator = TextInputValidator(
                accountIDTextInputLayout,
                emptyInputMessage,
                invalidInputMessage,
                ValidationPatterns.hexCodePattern
        )

        accountIDEditText = findViewById(R.id.accountID)

        // Edit ActivationCode
        val activationCodeTextInputLayout : TextInputLayout = findViewById(R.id.activationCodeTextInputLayout)
        activationCodeEditTextValidator = TextInputValidator(
                activationCodeTextInputLayout,
                emptyInputMessage,
                invalidInputMessage,
                ValidationPatterns.activationCodePattern
        )

        activationCodeEditText = findViewById(R.id.activationCode)

        // Edit MobileNumber
        val mobileNumberTextInputLayout : TextInputLayout = findViewById(R.id.mobileNumberTextInputLayout)
        mobileNumberEditTextValidator = TextInputValidator(
                mobileNumberTextInputLayout,
                emptyInputMessage,
                invalidInputMessage,
                ValidationPatterns.phonePattern
        )

        mobileNumberEditText = findViewById(R.id.mobileNumber)
    }

    /**
     * Fills in the mobile number from the device only when the field is blank, so a number the
     * user typed is never overwritten.
     */
    override fun clearAndReload() {
        if (this.getMobileNumber().isBlank()) {
            this.setMobileNumber(AppServices.telephony().readPhoneNumber(this))
        }
    }

    /**
     * The activation state is written to the app store before the next screen starts, and finish
     * closes this form. Example: doRegisterLicensePlate = true stores REGISTER_LICENSE_PLATE and
     * opens RegisterLicensePlateActivity, while false stores FUNCTION_TEST and opens
     * FunctionTestStartActivity.
     */
    override fun onRegistrationComplete(doRegisterLicensePlate : Boolean) {
        val intent = if (doRegisterLicensePlate) {
            AppServices.appStore.activationState = ActivationState.REGISTER_LICENSE_PLATE
            Intent(this, RegisterLicensePlateActivity::class.java)
        } else {
            AppServices.appStore.activationState = ActivationState.FUNCTION_TEST
            Intent(this, FunctionTestStartActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    /**
     * The error text is both logged and shown, and the form is enabled again so the user can
     * correct the input and retry.
     */
    override fun onRegistrationFailed(errorMessage : String) {
        Logger.error(TAG, "ERROR: $errorMessage")
        ServiceLocator.dialogHelper.showMessageDialog(
                this,
                errorMessage
        )

        setInputsEnabled(true)
    }

    /**
     * Set inputs as enabled or disabled. If inputs are disabled the user can not interact with them and all inputs are
     * highlighted as disabled in gray.
     * @param enabled [true] if inputs should be enabled and [false] if they should be disabled
     */
    private fun setInputsEnabled(enabled : Boolean) {
        processDataButton.isEnabled = enabled
        accountIDEditText.isEnabled = enabled
        activationCodeEditText.isEnabled = enabled
        mobileNumberEditText.isEnabled = enabled

        // Set visibility for Progressbar
        progressIndicator.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
    }

    private fun isAccountRegistered() : Boolean {
        // The !! throws if getInstance returns null, so this check needs the database adapter to
        // be available.
        val umdDatabaseAdapter : UmdDbAdapter = UmdDbAdapter.getInstance(applicationContext)!!
        val accountAdapter = umdDatabaseAdapter.accountAdapter
        val accountId : String = this.getAccountId()

        // Only guest accounts are checked. The result is true when one with the entered id is
        // stored locally.
        return accountAdapter.hasGuestAccount(accountId)
    }

    private fun formatInputs() {
        // The values are written back into the fields, so the user also sees the uppercased text.
        this.setAccountId(this.getAccountId().uppercase())
        this.setActivationCode(this.getActivationCode().uppercase())

        // Normalize the country code of the mobile number
        if (!this.getMobileNumber().startsWith("+49")) {
            // For a number not starting with +49, whatever countryCodePattern matches is replaced
            // by "+49". A number that already starts with +49 is left as it is.
            this.setMobileNumber(
                    ValidationPatterns.countryCodePattern.replace(
                            this.getMobileNumber(),
                            "+49"
                    )
            )
        }
    }

    /**
     * Each setter replaces the whole field text with a new Editable, and each getter reads it back
     * as a String, so the two always reflect what the field currently shows.
     */
    private fun setAccountId(newAccountId : String) {
        accountIDEditText.text = Editable.Factory.getInstance().newEditable(newAccountId)
    }

    private fun getAccountId() : String = accountIDEditText.text.toString()

    private fun setActivationCode(newActivationCode : String) {
        activationCodeEditText.text = Editable.Factory.getInstance().newEditable(newActivationCode)
    }

    private fun getActivationCode() : String = activationCodeEditText.text.toString()

    private fun setMobileNumber(newMobileNumber : String) {
        mobileNumberEditText.text = Editable.Factory.getInstance().newEditable(newMobileNumber)
    }

    private fun getMobileNumber() : String = mobileNumberEditText.text.toString()

    /**
     * This method validates the user`s inputs.
     *
     * @return Returns true if the input is valid, else false.
     */
    private fun validateInputs() : Boolean {
        // do not merge these lines: otherwise the assignment wouldn't be guaranteed!
        val isAccountIdValid : Boolean = accountIDEditTextValidator.validate(this.getAccountId())
        // All three validate calls run even when an earlier one fails, because Kotlin's
        // Boolean.and is an ordinary function whose operands are both evaluated, unlike &&.
        // Example: an invalid account id still lets the activation code and mobile number
        // validators check their fields, and the result is false.
        val isActivationCodeValid : Boolean = activationCodeEditTextValidator.validate(this.getActivationCode())

        return isAccountIdValid and isActivationCodeValid and
                mobileNumberEditTextValidator.validate(this.getMobileNumber())
    }

    companion object {
        /**
         * Log tag used by onRegistrationFailed.
         */
        private const val TAG = "AbstractRegisterAccountActivity"
    }
}
