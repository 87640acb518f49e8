/*
 * Shows the welcome layout and starts account registration when its one button is tapped. The
 * click handler sets appStore.activationState to REGISTER_ACCOUNT and then opens
 * InitialRegisterAccountActivity. It finishes this activity, so the welcome screen is not returned
 * to with Back. onPause and onResume report each pause and resume to UMDApplication.
 */
package de.weltalor.umd.layer.app.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.app.ui.registration.account.InitialRegisterAccountActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import services.AppServices

class WelcomeActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var registrationButton: Button

    override fun onClick(view: View) {
        when (view) {
            registrationButton -> {
                AppServices.appStore.activationState = ActivationState.REGISTER_ACCOUNT
                val intent = Intent(this, InitialRegisterAccountActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_activity)
        // registrationButton is lateinit, so onClick relies on onCreate having assigned it before
        // any click arrives.
        this.registrationButton = findViewById(R.id.startRegistration)
        this.registrationButton.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        UMDApplication.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        UMDApplication.onActivityResumed()
    }
}
