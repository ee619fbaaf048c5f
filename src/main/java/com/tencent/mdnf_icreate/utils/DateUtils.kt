/*
 * Formats and parses local times in the one pattern PATTERN, using a new SimpleDateFormat on each
 * call because that class keeps parse state, and works out the span of the previous
 * Monday-to-Sunday week.
 */
package com.tencent.mdnf_icreate.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Local dates as the highlight store keeps them: "yyyy-MM-dd HH:mm:ss", and last week's span. */
object DateUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** Last week, Monday 00:00:00.000 to Sunday 23:59:59.999, local time, in ms. */
    fun calLastWeekDate(now: Long = System.currentTimeMillis()): Pair<Long, Long> {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            // Set before the day is chosen, so that on a Sunday the Monday picked is six days
            // earlier, not the next day.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val thisMonday = calendar.timeInMillis
        // Called on a Wednesday, the calendar sits at this Monday 00:00; one week back gives last
        // Monday 00:00, and the end is this Monday minus 1 ms.
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        return calendar.timeInMillis to thisMonday - 1
    }

    fun convertTimestampToDate(timestamp: Long): String = SimpleDateFormat(PATTERN, Locale.US).format(timestamp)

    /** The date's ms, 0 when it isn't in the store's form. */
    fun stringToMillSeconds(date: String): Long =
        try {
            SimpleDateFormat(PATTERN, Locale.US).parse(date)?.time ?: 0
        } catch (e: ParseException) {
            0
        }
}
