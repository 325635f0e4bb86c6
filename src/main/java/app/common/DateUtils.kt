package app.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats a given timestamp into a date-time string in the format "dd/MM/yyyy HH:mm".
 *
 * @param timestamp The timestamp to format. Can be null.
 * @return A formatted date-time string or an empty string if the timestamp is null or an error occurs.
 */
fun formatDateTime(timestamp: Long?): String {
    if (timestamp == null) return ""
    return try {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone, e.g. 0 in UTC → "01/01/1970 00:00".
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        formatter.format(Date(timestamp))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
