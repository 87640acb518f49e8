package de.weltalor.umd.layer.app.ui

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.UMDApplication

/**
 * Base of the app's screens: puts each screen's layout below the toolbar with its progress bar,
 * reports resume and pause to UMDApplication and runs clearAndReload on every resume.
 */
abstract class AbstractActivity : AppCompatActivity() {

    val progressIndicator: ProgressBar
        get() = findViewById(R.id.toolbar_progress_bar)

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.toolbar_activity)
        layoutInflater.inflate(layoutResID, findViewById<ViewGroup>(R.id.activity_content), true)
        setSupportActionBar(findToolbar())
    }

    fun findToolbar(): Toolbar = findViewById(R.id.toolbar)

    fun setupToolbar(displayHomeAsUp: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUp)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /** Refreshes what the screen shows; runs on every resume. */
    open fun clearAndReload() {}

    override fun onResume() {
        super.onResume()
        UMDApplication.onActivityResumed()
        clearAndReload()
    }

    override fun onPause() {
        super.onPause()
        UMDApplication.onActivityPaused()
    }
}
