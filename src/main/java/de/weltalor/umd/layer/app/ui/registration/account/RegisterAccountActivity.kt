/*
 * Account registration screen that, unlike the initial setup variant, calls setupToolbar with true
 * after the shared onCreate.
 */
package de.weltalor.umd.layer.app.ui.registration.account

import android.os.Bundle

/**
 * Concrete variant of [AbstractRegisterAccountActivity].
 */
class RegisterAccountActivity : AbstractRegisterAccountActivity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar(true)
    }
}
