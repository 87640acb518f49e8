/*
 * Collects a guest alias for one main account, validates it, and asks the account service to
 * create the guest, passing this activity as the callback. The form stays disabled while the
 * request runs; a failure re-enables it and shows the message, and success hands the alias, plate,
 * new id and activation code on to the result screen.
 */
package de.weltalor.umd.layer.app.ui.guests.registration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.di.ServiceLocator
import app.registration.GuestRegistrationCallback
import account.dao.Account
import validator.TextInputValidator
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import services.AppServices
import logging.Logger
import validation.ValidationPatterns

/**
 * This Activity lets users create guests accounts for one of their own accounts.
 * User can enter a guest alias.
 *
 * To get here, create an Intent with the account's SID in the "accountSID" extra value!
 *
 */
class CreateGuestAccountActivity : AbstractActivity(), View.OnClickListener,
    GuestRegistrationCallback {

    /**
     * Loaded in onCreate from the SID extra; initViews and the callbacks read it, so it must be
     * set before initViews runs.
     */
    private lateinit var mainAccount: Account

    private lateinit var guestAliasEditText: EditText
    private lateinit var guestAliasEditTextValidator: TextInputValidator

    private lateinit var proceedButton: Button

    /**
     * Disabling both inputs while showing the progress indicator keeps the alias from being
     * changed or resent while a request is pending.
     */
    private fun setFormEnabled(isEnabled: Boolean) {
        proceedButton.isEnabled = isEnabled
        guestAliasEditText.isEnabled = isEnabled
        progressIndicator.visibility = if (isEnabled) View.INVISIBLE else View.VISIBLE
    }

    private fun getGuestAlias(): String {
        return guestAliasEditText.text.toString()
    }

    /**
     * The validator checks the text against ValidationPatterns.lengthPattern and is given the
     * empty and wrong-format messages for the input layout.
     */
    private fun isAliasValid(): Boolean {
        return guestAliasEditTextValidator
            .validate(getGuestAlias())
    }

    private fun initViews() {

        proceedButton = findViewById(R.id.register_guest_user)
        proceedButton.setOnClickListener(this)

        val validationEmptyErrorMessage = getString(R.string.missing_data)
        val validationIncorrectFormatMessage = getString(R.string.invalid_format)
        guestAliasEditTextValidator =
            TextInputValidator(
                findViewById(R.id.guestUserAliasTextInputLayout),
                validationEmptyErrorMessage,
                validationIncorrectFormatMessage,
                ValidationPatterns.lengthPattern
            )

        guestAliasEditText = findViewById(R.id.guest_user_alias)

        // The header string is formatted with the main account's plate, which is why mainAccount
        // must already be loaded.
        val guestUserRegistrationHeader = getString(R.string.guest_user_registration_header)
        val licensePlateNumberTextView: TextView = findViewById(R.id.guestAccountHeader)
        licensePlateNumberTextView.text = String.format(
            guestUserRegistrationHeader,
            mainAccount.licensePlate
        )

    }

    override fun onGuestRegistrationFailed(errorMessage: String) {
        Logger.error("CreateGuestAccountActivity", "ERROR: $errorMessage")
        ServiceLocator.dialogHelper.showMessageDialog(
            this,
            errorMessage
        )
        // Re-enabling lets the user correct the alias and try again after the dialog.
        setFormEnabled(true)
    }

    /**
     * The alias is read again from the still-disabled field, so it matches what was submitted.
     */
    override fun onGuestRegistered(
        guestAccountID: String,
        guestAccountActivationCode: String
    ) {
        // create new activity for registration results
        val intent = Intent(this, CreateGuestAccountResultActivity::class.java)
        intent.putExtra("licensePlate", mainAccount.licensePlate)
        intent.putExtra("guestAccountAlias", getGuestAlias())
        intent.putExtra("guestAccountID", guestAccountID)
        intent.putExtra("guestAccountActivationCode", guestAccountActivationCode)
        startActivity(intent)

        // Finishing removes this form, so going back from the result screen does not land on a
        // filled form.
        finish()
    }

    override fun onClick(view: View?) {
        if (view == null) return

        if (view.id == R.id.register_guest_user) {
            // check validation
            if (isAliasValid()) {
                // Disabled before the call so a second tap cannot start another request before a
                // callback arrives.
                setFormEnabled(false)

                ServiceLocator.accountService
                    .createGuestAccount(
                        applicationContext,
                        mainAccount.sid,
                        getGuestAlias(),
                        this
                    )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_guest_account_activity)
        setupToolbar(true)

        // Falls back to -1 when the extra is missing, and that value is passed to getAccountBySid
        // unchanged.
        val accountSID = intent.getLongExtra(
            "accountSID", -1
        );
        mainAccount = AppServices.appStore.profileStore.getAccountBySid(accountSID)

        // initialize the views
        initViews()
    }

    companion object
}
