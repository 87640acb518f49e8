/*
 * Stores one log entry a day old and one eight days old, then taps the settings entry for sending
 * Bluetooth logs. It reads the mail text out of the chooser intent that the tap starts.
 */
package app.support

import android.content.Intent
import android.view.View
import app.nordarex.NordaRexEntry
import de.weltalor.umd.R
import de.weltalor.umd.layer.app.ui.settings.SettingsActivity
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class SupportMailTest {
    @Test
    fun mailFromTheSettingsHoldsTheLastWeeksEntriesOnly() {
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24L * 60 * 60 * 1000
        val recent = System.currentTimeMillis() - day
        val old = System.currentTimeMillis() - 8 * day
        AppServices.appStore.nordaRexRepository.insert(NordaRexEntry(old, NordaRexType.SENSOR_DISCONNECTED))
        AppServices.appStore.nordaRexRepository.insert(NordaRexEntry(recent, NordaRexType.SENSOR_CONNECTED))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.settings_send_bluetooth_logs).performClick()

        val chooser = shadowOf(settings).nextStartedActivity
        // The chooser wraps the actual mail intent in its EXTRA_INTENT extra.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        val format = SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault())
        // Each entry appears in the mail as its timestamp in this format, then " | ", then the
        // type; only the entry that is one day old may appear.
        assertTrue(text.contains(format.format(recent) + " | SENSOR_CONNECTED"))
        assertFalse(text.contains(format.format(old)))
    }
}
