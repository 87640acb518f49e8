package de.weltalor.umd.layer.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import de.weltalor.umd.layer.app.ui.welcome.WelcomeActivity

/**
 * The launcher: sends the user to the screen that the stored state calls for.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }
}
