/*
 * Converts network memorable-date responses into models one by one, keeping their order, as an Rx
 * function for a map step. An empty list yields an empty list.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.MemorableDateResponse
import biz.cylevik.gifteka.models.MemorableDate
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

internal object DatesMapper : Func1<List<MemorableDateResponse>, List<MemorableDate>> {

    override fun call(response: List<MemorableDateResponse>): List<MemorableDate> {
        return mapResponses(response)
    }

    private fun mapResponses(response: List<MemorableDateResponse>): List<MemorableDate> {
        return response.map { it.toModel() }
    }
}
