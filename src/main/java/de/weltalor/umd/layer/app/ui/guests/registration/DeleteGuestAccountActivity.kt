/*
 * Confirms and performs removal of one guest relationship, either a guest the user created or an
 * account the user holds as a guest. onCreate loads the account from the guest id extra, initViews
 * picks question and information texts by account type, and the delete button calls
 * linkGuestAccount with this activity as the callback. Success navigates up; failure shows the
 * message and re-enables the button.
 */
package de.weltalor.umd.layer.app.ui.guests.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NavUtils
import app.di.ServiceLocator
import app.registration.GuestDeactivationCallback
import account.dao.Account
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import de.weltalor.umd.layer.model.database.account.AccountType
import services.AppServices
import logging.Logger

class DeleteGuestAccountActivity : AbstractActivity(), View.OnClickListener, GuestDeactivationCallback {

    /**
     * Kept from the intent extra, -1 if missing, and passed unchanged to linkGuestAccount.
     */
    private var accountSid: Long = -1
    private lateinit var guestAccount: Account;
    private lateinit var deleteButton: Button

    private fun setFormEnabled(isEnabled: Boolean) {
        deleteButton.isEnabled = isEnabled
        progressIndicator.visibility = if (isEnabled) View.INVISIBLE else View.VISIBLE
    }

    private fun initViews() {
        deleteButton = findViewById(R.id.delete_guest_account)
        deleteButton.setOnClickListener(this)

        val text: String
        val type = guestAccount.type
        // CREATED_GUEST accounts get a question naming alias and plate; every other type gets the
        // held-as-guest wording with only the plate.
        text = if (type == AccountType.CREATED_GUEST) {
            var template = resources.getString(R.string.guest_user_deletion_question)
            String.format(template, guestAccount.alias, guestAccount.licensePlate)
        } else {
            val template = resources.getString(R.string.guest_user_i_am_guest_user_deletion_question)
            String.format(template, guestAccount.licensePlate)
        }

        // text according to account type
        val questionView = findViewById<TextView>(R.id.guest_user_deletion_question)
        questionView.text = text

        // The information text follows the same type split, and both variants are formatted with
        // the plate.
        val informationTextId =
            if (type == AccountType.CREATED_GUEST) R.string.guest_user_deletion_information else R.string.guest_user_i_am_guest_user_deletion_information
        val informationView = findViewById<TextView>(R.id.guest_user_deletion_information)
        informationView.text = String.format(getString(informationTextId), guestAccount.licensePlate)
    }

    override fun onGuestDeactivated() {
        NavUtils.navigateUpFromSameTask(this)
    }

    override fun onGuestDeactivationFailed(errorMessage: String) {
        Logger.error("DeleteGuestAccountActivity", "ERROR: $errorMessage")
        ServiceLocator.dialogHelper.showMessageDialog(
            this,
            errorMessage
        )
        setFormEnabled(true)
    }

    override fun onClick(view: View?) {
        if (view == null) return

        if (view.id == R.id.delete_guest_account) {
            // The button is disabled first so the request cannot be sent twice before a callback
            // returns.
            setFormEnabled(false)
            ServiceLocator.accountService.linkGuestAccount(this, accountSid, guestAccount, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_guest_account_activity)
        setupToolbar(true)

        accountSid = intent.getLongExtra("accountSID", -1)
        val accountId = intent.getStringExtra("guestAccountID")
        val dao = AppServices.appStore.profileStore
        // The guest id extra is asserted non-null; an intent without it makes onCreate throw
        // before any view is set up.
        guestAccount = dao.getAccountByAccountId(accountId!!)

        // initialize the views
        initViews()
    }

    /**
     * AppServices is released on every stop, including when the screen only goes to the
     * background.
     */
    override fun onStop() {
        super.onStop()
        AppServices.release()
    }
}
