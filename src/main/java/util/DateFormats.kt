package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's date and time texts; a missing date gives an empty text.
 */
object DateFormats {
    fun formatDate(date: Date?): String = format("dd.MM.yyyy", date)

    fun formatTime(date: Date?): String = format("HH:mm:ss", date)

    private fun format(pattern: String, date: Date?): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
