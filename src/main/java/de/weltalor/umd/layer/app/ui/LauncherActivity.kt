package de.weltalor.umd.layer.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import de.weltalor.umd.layer.app.ui.overview.OverviewActivity
import de.weltalor.umd.layer.app.ui.welcome.WelcomeActivity
import de.weltalor.umd.layer.model.sharedPreferences.ActivationState
import services.AppServices

/**
 * The launcher: sends the user to the screen that the stored state calls for.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = if (AppServices.appStore.activationState == ActivationState.FULL_ACCESS) OverviewActivity::class.java else WelcomeActivity::class.java
        startActivity(Intent(this, screen))
        finish()
    }
}
