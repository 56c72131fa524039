/*
 * Converts a RefundMoneyResponse into the RefundMoney model through toModel, as a stateless
 * singleton Func1 that can be handed directly to an Rx map step.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.RefundMoneyResponse
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object RefundMapper : Func1<RefundMoneyResponse, RefundMoney> {

    override fun call(response: RefundMoneyResponse): RefundMoney {
        return toRefundMoney(response)
    }

    private fun toRefundMoney(response: RefundMoneyResponse): RefundMoney {
        return response.toModel()
    }
}
