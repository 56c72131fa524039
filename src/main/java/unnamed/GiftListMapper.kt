/*
 * Converts a list of gift network responses into gift view models and passes null through, for use
 * as an Rx map function.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

internal class GiftListMapper : Func1<List<GiftResponse>?, List<GiftViewModel>?> {

    fun toGiftItems(list: List<GiftResponse>?): List<GiftViewModel>? {
        return list?.map{ GiftViewModel.of(it.toModel()) }
    }

    override fun call(list: List<GiftResponse>?): List<GiftViewModel>? {
        return toGiftItems(list)
    }

    companion object {

        /**
         * The mapper is stateless, so one shared instance serves every stream.
         */
        val instance = GiftListMapper()
    }
}
