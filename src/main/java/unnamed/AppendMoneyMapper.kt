/*
 * Converts an AppendMoneyResponse into the AppendMoney model through its toModel extension. As a
 * stateless singleton Func1, it is passed straight to Rx map in PaymentPresenter.appendMoney.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.AppendMoneyResponse
import biz.cylevik.gifteka.models.paypal.AppendMoney
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object AppendMoneyMapper : Func1<AppendMoneyResponse, AppendMoney> {

    override fun call(response: AppendMoneyResponse): AppendMoney {
        return toAppendMoney(response)
    }

    private fun toAppendMoney(response: AppendMoneyResponse): AppendMoney {
        return response.toModel()
    }
}
