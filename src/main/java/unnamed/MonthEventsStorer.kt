/*
 * Rx side-effect action that writes a successful badge result into MonthEventsCache under the
 * month key it was built with.
 */
package unnamed

import rx.functions.Action1

class MonthEventsStorer(private val monthKey: String): Action1<List<String>> {
    override fun call(events: List<String>) {
        storeMonthEvents(events)
    }

    private fun storeMonthEvents(events: List<String>) {
        MonthEventsCache.addMonthEvents(monthKey, events)
    }
}
