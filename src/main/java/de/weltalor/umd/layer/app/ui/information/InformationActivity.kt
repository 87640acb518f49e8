/*
 * Opens the app's two terms screens for viewing, from one click handler shared by both entries.
 */
package de.weltalor.umd.layer.app.ui.information

import android.content.Intent
import android.os.Bundle
import android.view.View
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity

/**
 * Information about the app: opens the use terms and the security terms.
 */
class InformationActivity : AbstractActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_activity)
        setupToolbar(true)
        findViewById<View>(R.id.information_use_terms).setOnClickListener(this)
        findViewById<View>(R.id.information_security_terms).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Any view other than the use terms entry opens the security terms, so a third view given
        // this listener would open them too.
        val screen = if (view.id == R.id.information_use_terms) ViewUseTermActivity::class.java else ViewSecurityTermActivity::class.java
        startActivity(Intent(this, screen))
    }
}
