/*
 * Turns a gift response, which must be non-null, into a gift model.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.toModel

object GiftModelMapper {
    fun map(from: GiftResponse?): Gift {
        return from!!.toModel()
    }
}
