/*
 * Maps an optional list of BalanceResponse items to Balance models, keeping element order, for use
 * as an Rx map step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.BalanceResponse
import biz.cylevik.gifteka.models.paypal.Balance
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1
import java.util.Collections

object BalanceMapper : Func1<List<BalanceResponse>?, List<Balance>> {

    override fun call(response: List<BalanceResponse>?): List<Balance> {
        return toBalances(response)
    }

    private fun toBalances(response: List<BalanceResponse>?): List<Balance> {
        // A null response yields an immutable empty list rather than null, so callers get a list
        // back.
        return response?.map { it.toModel() } ?: Collections.emptyList()
    }
}
