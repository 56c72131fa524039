/*
 * Keeps one app-wide map from "MM-yyyy" month keys to lists of event date strings.
 * MonthEventsStorer fills it after a badge load, and removeMonthEvent drops single dates.
 */
package unnamed

import android.util.Log
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object MonthEventsCache {

    private val TAG = MonthEventsCache::class.java.simpleName

    /**
     * LinkedHashMap keeps months in insertion order; storing the same month again replaces its
     * list.
     */
    private val eventsByMonth: MutableMap<String, List<String>> = LinkedHashMap()

    private val monthFormatter = DateTimeFormatter.ofPattern("MM-yyyy")

    fun addMonthEvents(date: String, events: List<String>) {
        Log.d(TAG, "addMonthEvents:: date = $date")
        eventsByMonth[date] = events
    }

    fun removeMonthEvent(date: String) {
        // The argument must be a full zoned date-time string, or parse throws. Its month key is
        // built with the same pattern as addMonthEvents keys.
        val parsedDate = ZonedDateTime.parse(date)
        val key = parsedDate.format(monthFormatter)
        (eventsByMonth[key] as? MutableList<String>)?.let {
            // Nothing changes when the month is absent or its stored list is not mutable.
            it.remove(parsedDate.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
        }
    }

    fun clear() {
        eventsByMonth.clear()
    }
}
