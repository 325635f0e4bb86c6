/*
 * Checks formatDateTime with the default zone set to UTC. Millis 0 become 01/01/1970 00:00, a
 * later instant is written day first with 24-hour time, and null gives an empty string.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class DateUtilsTest {

    @Test
    fun formatsDayMonthYearHourMinuteAndNullAsEmpty() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("01/01/1970 00:00", formatDateTime(0L))
            assertEquals("15/12/2026 22:55", formatDateTime(1_797_375_300_000L))
            assertEquals("", formatDateTime(null))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
