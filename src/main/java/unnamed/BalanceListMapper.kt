/*
 * Converts a nullable list of balance responses into balance models, and a null list stays null.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.BalanceResponse
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.toModel

object BalanceListMapper {
    fun map(list: List<BalanceResponse>?): List<Balance>? {
        return list?.map(BalanceResponse::toModel)
    }
}
