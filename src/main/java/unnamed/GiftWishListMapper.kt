/*
 * Converts a nullable list of gift wish responses into gift wish models, and a null list stays
 * null.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftWishResponse
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.toModel

object GiftWishListMapper {
    fun map(list: List<GiftWishResponse>?): List<GiftWish>? {
        return list?.map(GiftWishResponse::toModel)
    }
}
