/*
 * Displays the terms of use as HTML in a web view and records that the user accepted them.
 * onCreate starts loading the terms and leaves the accept button disabled. A main-thread coroutine
 * then loads the raw HTML resource and enables the button. Clicking the button stores the current
 * terms version as accepted in the settings and finishes the screen, while Back closes the whole
 * app through CloseActivity. Pause and resume are reported to UMDApplication.
 */
package de.weltalor.umd.layer.app.ui.legal

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication
import de.weltalor.umd.layer.app.close.CloseActivity

import services.AppServices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import resource.RawResourceReader

/**
 * Shows and accepts the terms of use.
 *
 */
class AcceptUseTermActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var acceptButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.accept_use_term_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // This is called before acceptButton is assigned. That works because the coroutine is
        // dispatched onto the main thread and only runs after onCreate returns, when the button
        // exists and is already disabled.
        enableAcceptButtonLater()
        acceptButton = findViewById(R.id.accept_button)
        acceptButton.setOnClickListener(this)
        acceptButton.isEnabled = false
    }

    override fun onPause() {
        super.onPause()

        // Paired with onActivityResumed in onResume, so it runs only while this screen is in the
        // foreground.
        UMDApplication.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()

        UMDApplication.onActivityResumed()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        CloseActivity.closeApp(this)
    }

    override fun onClick(view: View) {
        if (view == acceptButton) {
            AppServices.settings().setAcceptedTermsVersion(AppServices.settings().currentTermsVersion())
            finish()
        }
    }

    /**
     * Loads the terms into the web view and enables the accept button once that is done.
     */
    private fun enableAcceptButtonLater() {
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Main) {
            launch {
                val webView = findViewById<WebView>(R.id.webViewUseTerms)
                webView.settings.defaultTextEncodingName = "utf-8"
                webView.settings.allowFileAccessFromFileURLs = true
                webView.settings.allowUniversalAccessFromFileURLs = true
                webView.loadDataWithBaseURL(
                    "file:///android_res/raw/",
                    RawResourceReader.read(applicationContext, R.raw.nutzungsbedingungen),
                    "text/html",
                    "UTF-8",
                    null
                )
            }.join()
            // Runs on the main thread after the inner job has completed, that is, after
            // loadDataWithBaseURL has been called with the terms HTML.
            acceptButton.isEnabled = true
        }
    }
}
