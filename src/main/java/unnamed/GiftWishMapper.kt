/*
 * Converts a list of network GiftWishResponse objects into GiftWish models as an RxJava Func1, so
 * it can be passed straight to map; a null list maps to null.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

class GiftWishMapper : Func1<List<GiftWishResponse>?, List<GiftWish>?> {
    companion object {
        val INSTANCE = GiftWishMapper()
    }

    override fun call(gifts: List<GiftWishResponse>?): List<GiftWish>? {
        return mapToModels(gifts)
    }

    fun mapToModels(gifts: List<GiftWishResponse>?): List<GiftWish>? {
        return gifts?.map { it.toModel() }
    }
}
