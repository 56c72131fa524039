package unnamed

import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.toModel

/**
 * Converts one GiftResponse into a Gift using its toModel extension.
 */
object GiftResponseMapper {
    fun map(from: GiftResponse?): Gift {
        return from!!.toModel()
    }
}
