/*
 * Displays the nutzungsbedingungen raw resource as HTML in a WebView: onCreate sets the layout and
 * toolbar and then calls launchLoadTerms, which applies the WebView settings and loads the text.
 */
package de.weltalor.umd.layer.app.ui.information

import android.os.Bundle
import android.webkit.WebView
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.AbstractActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.RawResourceReader

class ViewUseTermActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_use_term_activity)
        setupToolbar(true)
        launchLoadTerms()
    }

    private fun launchLoadTerms() {
        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Main) {
            launch {
                val view = findViewById<WebView>(R.id.webViewUseTerms)
                val settings = view.settings
                settings.defaultTextEncodingName = "utf-8"
                settings.allowFileAccessFromFileURLs = true
                settings.allowUniversalAccessFromFileURLs = true
                view.loadDataWithBaseURL(
                    "file:///android_res/raw/",
                    RawResourceReader.read(applicationContext, R.raw.nutzungsbedingungen),
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }
    }

}
