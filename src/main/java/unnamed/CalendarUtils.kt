/*
 * Opens the device calendar's insert screen, prefilled with an all-day event on a given date, and
 * returns false when no app can handle it.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate

fun Context.addEventToCalendar(date: LocalDate, title: String? = null, description: String? = null,
                       location: String? = null): Boolean {
    val intent = createEventIntent(date, title, description, location)

    // resolveActivity returns null when no installed app accepts the insert intent; starting the
    // intent anyway would throw ActivityNotFoundException.
    val canHandleViewEvent = intent.resolveActivity(packageManager) != null

    if (canHandleViewEvent) {
        startActivity(intent)
        return true
    }

    return false
}

private fun createEventIntent(date: LocalDate, title: String?, description: String?, location: String?): Intent =
    Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI).apply {
        putExtra(CalendarContract.Events.TITLE, title)
        putExtra(CalendarContract.Events.DESCRIPTION, description)
        putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        // The ZonedDateTime from toStartOfDayZoned is turned into epoch milliseconds through
        // GregorianCalendar. End equals begin because the all-day flag makes the event cover the
        // whole date.
        val beginTime = DateTimeUtils.toGregorianCalendar(date.toStartOfDayZoned()).time.time
        putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
        putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime)
    }
