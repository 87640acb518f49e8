package de.weltalor.umd.layer.app.ui.registration.account

import android.os.Bundle

/**
 * Concrete variant of [AbstractRegisterAccountActivity] used during the initial setup.
 */
class InitialRegisterAccountActivity : AbstractRegisterAccountActivity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        // During initial setup the back button is turned off, so the form cannot be left before
        // registering.
        setupToolbar(false)
    }
}
