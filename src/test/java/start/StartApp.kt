/*
 * Follows the launcher's first hand-off. It starts LauncherActivity, takes the intent that
 * activity fired, starts the target screen with that same intent, and walks the screen's view tree
 * depth first, printing visible text. Nothing is asserted, so the test fails only on an exception.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import de.weltalor.umd.layer.app.ui.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in and the app at its launcher under Robolectric, and prints what the
 * first screen shows.
 * Run by name: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Backend.server
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // If the launcher started no activity, intent is null and the next line fails; an intent
        // with no explicit component fails at the !!.
        val intent = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(intent.component!!.className) as Class<out Activity>
        val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        println("Screen: ${screenClass.simpleName}")
        show(screen.window.decorView)
    }

    private fun show(view: View) {
        // A hidden or gone view skips its whole subtree, so text inside an invisible container is
        // not printed.
        if (view.visibility != View.VISIBLE) return
        // WebView must be checked before ViewGroup, because a WebView is also a ViewGroup. Its
        // loaded HTML is printed with tags removed and whitespace collapsed. Clickable TextViews,
        // Buttons among them, get a "[button] " prefix.
        when (view) {
            is WebView -> println(shadowOf(view).lastLoadDataWithBaseURL?.data?.replace(Regex("<[^>]*>"), " ")?.replace(Regex("\\s+"), " ")?.trim())
            is TextView -> if (view.text.isNotBlank()) println((if (view.isClickable) "[button] " else "") + view.text)
            is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        }
    }
}
