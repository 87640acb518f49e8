/*
 * Displays the outcome of a guest registration from four string extras set by the create screen: a
 * title with alias and plate, an information text with the alias, and the raw guest id and
 * activation code. The finish button navigates up to the parent activity instead of back to the
 * create form.
 */
package de.weltalor.umd.layer.app.ui.guests.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NavUtils
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity

class CreateGuestAccountResultActivity : AbstractActivity(), View.OnClickListener {

    /**
     * Each extra may be null if absent; String.format renders a null argument as the text "null"
     * and the text views then show it.
     */
    private fun showGuestAccountDetails() {
        findViewById<Button>(R.id.finish_guest_user_registration).setOnClickListener(this)

        val guestAlias = intent.getStringExtra("guestAccountAlias")
        val licensePlate = intent.getStringExtra("licensePlate")
        val guestAccountID =
            intent.getStringExtra("guestAccountID")
        val guestAccountActivationCode =
            intent.getStringExtra("guestAccountActivationCode")

        var text = getString(R.string.guest_user_registered_context)
        var textView: TextView = findViewById(R.id.created_guest_user_title)
        textView.text = String.format(text, guestAlias, licensePlate)

        text = getString(R.string.guest_user_registered_information)
        textView = findViewById(R.id.created_guest_user_content)
        textView.text = String.format(text, guestAlias)

        textView = findViewById(R.id.guestAccountID)
        textView.text = guestAccountID
        textView = findViewById(R.id.guestAccountActivationCode)
        textView.text = guestAccountActivationCode
    }

    override fun onClick(view: View?) {
        if (view == null) return

        if (view.id == R.id.finish_guest_user_registration) {
            // navigateUpFromSameTask goes to the declared parent activity within this task rather
            // than back through the stack.
            NavUtils.navigateUpFromSameTask(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_guest_account_result_activity)
        setupToolbar(true)
        showGuestAccountDetails()
    }
}
