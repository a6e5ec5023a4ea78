package app.ui

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Utility class for handling date operations.
 */
object DateUtils {

    /**
     * Calendar does lazy computations for some operations.
     * Fetching some property may make it recompute date, e.g. doing cal.time.
     * Call this method when you have changed the date and want to prevent side effects.
     *
     * **Note:** This operation does not change the timezone, it only fetches some property.
     */
    fun touchMillis(calendar: Calendar) {
        calendar.timeInMillis // do nothing, just touch it to compute time for current changes
    }

    /**
     * Returns the start of the current day (midnight) in milliseconds since epoch.
     */
    fun startOfTodayMillis(): Long {
        val cal = Calendar.getInstance()
        resetToStartOfDay(cal)
        return cal.timeInMillis
    }

    /**
     * Calculates number of days between two dates.
     *
     * **Note:** The time part in calendar is ignored.
     */
    fun daysBetween(startDate: Calendar, endDate: Calendar): Long {
        // Works on copies so the caller's calendars are not changed by the reset below.
        val start = calendarOf(startDate.timeInMillis)
        val end = calendarOf(endDate.timeInMillis)
        // need to reset Hour, Minute, Second and Millisecond otherwise it depends on it for calculating days
        resetToStartOfDay(start)
        resetToStartOfDay(end)
        // Rounded, so two midnights 47 or 49 hours apart across a clock change give 2. The result
        // is negative when endDate is earlier.
        return Math.round((end.timeInMillis - start.timeInMillis) / TimeUnit.DAYS.toMillis(1).toDouble())
    }

    /**
     * Formats a date for display as "dd MMM yyyy" (US locale).
     */
    fun formatDate(currentTime: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTime
        touchMillis(cal)
        // SimpleDateFormat is not thread-safe, so a new instance per call keeps this usable from
        // any thread.
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
        return sdf.format(cal.time)
    }
    /**
     * Returns a new calendar object initialized with the specified milliseconds.
     */
    fun calendarOf(timeInMillis: Long): Calendar {
        val c = Calendar.getInstance()
        c.timeInMillis = timeInMillis
        return c
    }

    /**
     * Formats a timestamp as "dd_MM_yyyy_HH:mm" (US locale).
     */
    fun formatTimestamp(currentTime: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTime
        touchMillis(cal)
        val sdf = SimpleDateFormat("dd_MM_yyyy_HH:mm", Locale.US)
        return sdf.format(cal.time)
    }

    fun getHoursFromKolkata(): Int {
        // whole hours between the default time zone and Asia/Kolkata, wrapped to a non-negative value
        val now = startOfTodayMillis()
        val defaultOffset = TimeZone.getDefault().getOffset(now)
        val kolkataOffset = TimeZone.getTimeZone("Asia/Kolkata").getOffset(now)
        // Integer division truncates toward zero. With UTC as default: (0 - 19800000) / 3600000 =
        // -5, the half hour is lost, then wrapping gives 19.
        val hours = (defaultOffset - kolkataOffset) / (60 * 60 * 1000)
        return if (hours >= 0) hours else hours + 24
    }

    fun resetToStartOfDay(cal: Calendar) {
        // getMinimum is 0 for these fields, so the time becomes 00:00:00.000 of the same day.
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY))
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE))
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND))
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND))
        // Forces recomputation so later field changes do not mix with these pending sets.
        touchMillis(cal)
    }
}
