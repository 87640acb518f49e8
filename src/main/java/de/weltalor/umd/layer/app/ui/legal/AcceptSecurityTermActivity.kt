/*
 * Presents a security term that must be accepted: the raw HTML is loaded into a WebView, the
 * accept button is enabled after that load call, and a click records the current term as accepted
 * and finishes the activity. Pressing back instead hands off to CloseActivity.closeApp, and resume
 * and pause are reported to UMDApplication.
 */
package de.weltalor.umd.layer.app.ui.legal

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.app.close.CloseActivity
import services.AppServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.RawResourceReader

class AcceptSecurityTermActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accept_security_term_activity)
        this.setSupportActionBar(findViewById(R.id.toolbar))
        // Called before acceptButton is assigned; this works because the coroutine is posted to
        // the main dispatcher and runs only after onCreate returns, by which time the button
        // exists and has been disabled.
        enableAcceptAfterLoad()
        this@AcceptSecurityTermActivity.acceptButton = findViewById(R.id.accept_button)
        this@AcceptSecurityTermActivity.acceptButton.setOnClickListener(this)
        this@AcceptSecurityTermActivity.acceptButton.isEnabled=false
    }

    // The accept button is only enabled once the terms have been loaded into the WebView.
    private fun enableAcceptAfterLoad() {
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Main) {
            val job = launch {
                val view = findViewById<WebView>(R.id.webViewSecurityUseTerms)
                val settings = view.settings
                settings.defaultTextEncodingName = "utf-8"
                settings.allowFileAccessFromFileURLs = true
                settings.allowUniversalAccessFromFileURLs = true
                view.loadDataWithBaseURL(
                    "file:///android_res/raw/",
                    RawResourceReader.read(applicationContext, R.raw.datenschutzerklaerung),
                    "text/html",
                    "UTF-8",
                    null
                )
            }
            // join returns once loadDataWithBaseURL has been called, which queues the page load;
            // it does not wait for rendering to finish.
            job.join()
            acceptButton.isEnabled=true
        }
    }

    override fun onClick(view: View) {
        if (view == acceptButton) {
            // Stores whatever getCurrentSecurityTerm returns at click time as the accepted term,
            // so acceptance is tied to the term current at that moment.
            AppServices.settings().setAcceptedSecurityTerm(AppServices.settings().getCurrentSecurityTerm())
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        UMDApplication.onActivityResumed()
    }

    override fun onPause() {
        super.onPause()
        UMDApplication.onActivityPaused()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CloseActivity.closeApp(this);
    }

    private lateinit var acceptButton: Button


}
