/*
 * Keeps a one-week log of typed events and mails it to support. recordLogEntry inserts an entry
 * and then prunes with a cutoff seven days before now, and buildLogText reads the same seven-day
 * window. sendSupportMail wraps that text, together with app, firmware, device and OS details from
 * the app store, in a mailto intent shown through a chooser.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.nordarex.NordaRexEntry
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.database.nordaRex.NordaRexType
import services.AppServices
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Manager for handling support logs.
 */
class NordaRexMailer : NordaRexManager {

    override fun sendSupportMail(activity: Activity, accountID: String) {
        val recipient = activity.getString(R.string.umd_log_support_email_address)
        val subjectPlaceholder =
            activity.getString(R.string.settings_send_bluetooth_logs_email_subject)
        // The subject resource is a format string, and the account id fills its placeholder.
        val subject = String.format(subjectPlaceholder, accountID)
        val text: String = buildLogText(activity.applicationContext)

        val chooserTitle = activity.getString(R.string.settings_send_bluetooth_logs_chooser_title)

        // Subject and body are percent-encoded, so spaces, line breaks and ampersands in the log
        // do not break the URI. The same values are also set as extras for mail apps that read
        // those instead.
        val uriText = "mailto:" +
                recipient + // TARGET
                "?subject=" + Uri.encode(subject) + // SUBJECT
                "&body=" + Uri.encode(text) // TEXT

        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(uriText)

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient)) // String[] EMAIL
        intent.putExtra(Intent.EXTRA_SUBJECT, subject) // String SUBJECT
        intent.putExtra(Intent.EXTRA_TEXT, text) // CharSequence TEXT
        // Wrapping the intent in a chooser shows the picker even when only one app can handle it.
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    private fun buildLogText(context: Context): String {
        val store = AppServices.appStore
        val currentDate: Calendar = Calendar.getInstance()
        val lastWeek: Calendar = Calendar.getInstance()
        // Calendar.add carries across month and year boundaries, so the cutoff is always seven
        // calendar days before now.
        lastWeek.add(Calendar.DAY_OF_YEAR, -7) // 7 days ago - 1 week
        val dateFormatter = SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault())

        val logEntries = StringBuilder()
        val records: List<NordaRexEntry> =
            store.nordaRexRepository.getSince(lastWeek.time.time)
        // When the window is empty, a single localized notice line replaces the entries.
        if (records.isEmpty()) {
            logEntries.append(context.getString(R.string.settings_send_bluetooth_logs_no_logs_are_avaliable) + "\n")
        } else {
            for (record in records) {
                // Writes one line per entry: the time in the day.month.year
                // hour:minute:second.millisecond pattern, a pipe, then the enum name.
                logEntries.append(dateFormatter.format(record.time) + " | " + record.type.name + "\n")
            }
        }

        return StringBuilder()
            .append("### LOG START\n")
            .append("\n")
            .append("### GENERATED " + dateFormatter.format(currentDate.time) + "\n")
            .append("### APP VERSION: UMD " + store.appVersion + "\n")
            .append("### FW VERSION: " + store.sensorFirmwareMajorVersion + "." + store.sensorFirmwareMinorVersion + "\n")
            .append("### DEVICE: " + store.smartphoneManufacturer + " " + store.smartphoneModel + "\n")
            .append("### OS: Android " + store.platform + " API " + store.apiLevel + "\n")
            .append("\n")
            .append(logEntries)
            .append("\n")
            .append("### LOG END")
            .toString()
    }

    /**
     * Pruning runs after each insert, with a cutoff of seven days before the time of the call
     * rather than before the entry's own timestamp. An entry passed with an older timestamp falls
     * before the cutoff right after it is written.
     */
    override fun recordLogEntry(timestamp: Long, type: NordaRexType) {
        val newEntry = NordaRexEntry(timestamp, type)
        val store = AppServices.appStore
        store.nordaRexRepository.insert(newEntry)

        val lastWeek: Calendar = Calendar.getInstance()
        lastWeek.add(Calendar.DAY_OF_YEAR, -7) // 7 days ago - 1 week
        val olderThan = lastWeek.time.time
        store.nordaRexRepository.deleteBefore(olderThan)
    }
}
