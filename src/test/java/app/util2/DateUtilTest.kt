/*
 * Checks DateUtil's formatting. formatTimeAgo gives an empty string for null or empty input, 刚刚
 * for the current time and the full date for a day two years back. The list and short formats give
 * month, day and time for an earlier year's date, and unparsable text comes back unchanged.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateUtilTest {

    @Test
    fun timeAgoReadsJustNowForNowAndTheFullDateForAnEarlierYear() {
        assertEquals("", DateUtil.formatTimeAgo(null as Date?))
        assertEquals("", DateUtil.formatTimeAgo(""))
        assertEquals("刚刚", DateUtil.formatTimeAgo(Date()))
        // Two years back, on 5 January, so the month and day are padded to 01 and 05 in the
        // expected text.
        val old = Calendar.getInstance().apply { add(Calendar.YEAR, -2); set(Calendar.MONTH, 0); set(Calendar.DAY_OF_MONTH, 5) }
        assertEquals("${old.get(Calendar.YEAR)}年01月05日", DateUtil.formatTimeAgo(old.time))
    }

    @Test
    fun listAndShortDatesOfEarlierYearsShowMonthDayAndTimeAndBadInputIsKept() {
        assertEquals("02-03 04:05", DateUtil.formatListDate("2001-02-03 04:05"))
        assertEquals("2月03日 04:05", DateUtil.formatShortDateTime("2001-02-03 04:05"))
        assertEquals("not a date", DateUtil.formatListDate("not a date"))
    }
}
