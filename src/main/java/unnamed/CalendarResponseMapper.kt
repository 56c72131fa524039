/*
 * Maps a list of network CalendarResponse objects to CalendarItem models, for use inside an Rx map
 * step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.CalendarResponse
import biz.cylevik.gifteka.models.CalendarItem
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object CalendarResponseMapper : Func1<List<CalendarResponse>?, List<CalendarItem>?> {
    override fun call(item: List<CalendarResponse>?): List<CalendarItem>? {
        return mapToModels(item)
    }

    private fun mapToModels(responses: List<CalendarResponse>?): List<CalendarItem>? {
        // A null list stays null; loadEvents turns that into an empty list.
        return responses?.map { it.toModel() }
    }
}
