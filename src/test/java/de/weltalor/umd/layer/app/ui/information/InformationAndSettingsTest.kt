/*
 * Checks that the information screen opens each terms screen with its page loaded into a web view.
 * It also checks that unchecking the stop-scan-after-connect switch in settings is written to the
 * settings at once.
 */
package de.weltalor.umd.layer.app.ui.information

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class InformationAndSettingsTest {
    @Test
    fun informationOpensBothTerms() {
        val information = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
        // Each entry holds a button, the expected screen class, a web view id and a title the
        // loaded page must contain; the untyped list is cast back where each value is used.
        for ((button, screen, webView, title) in listOf(
            listOf(R.id.information_use_terms, ViewUseTermActivity::class.java, R.id.webViewUseTerms, "Nutzungsbedingungen"),
            listOf(R.id.information_security_terms, ViewSecurityTermActivity::class.java, R.id.webViewSecurityUseTerms, "Datenschutzerklärung"))) {
            information.findViewById<View>(button as Int).performClick()
            val intent = shadowOf(information).nextStartedActivity
            assertEquals((screen as Class<*>).name, intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val terms = Robolectric.buildActivity(screen as Class<android.app.Activity>, intent).setup().get()
            // Idles the main looper so the page load the terms screen posts has run.
            shadowOf(Looper.getMainLooper()).idle()
            // The last data passed to loadDataWithBaseURL must contain the title, showing the
            // right terms page was loaded.
            assertTrue(shadowOf(terms.findViewById<WebView>(webView as Int)).lastLoadDataWithBaseURL.data.contains(title as String))
        }
    }

    @Test
    fun settingsChangeWhatTheScanReads() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val stopScan = settings.findViewById<CompoundButton>(R.id.settings_stop_scan_after_connect)
        // The switch must start checked.
        assertTrue(stopScan.isChecked)
        stopScan.performClick()
        // One click flips it, and the change must already be readable through the settings.
        assertFalse(AppServices.settings().isStopScanAfterConnect())
    }
}
