/*
 * Converts a nullable list of draft event responses into DraftEvent models in the same order,
 * passing null through unchanged.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object DraftEventsMapper : Func1<List<DraftEventResponse>?, List<DraftEvent>?> {
    override fun call(t: List<DraftEventResponse>?): List<DraftEvent>? {
        return t?.map { it.toModel() }
    }
}
