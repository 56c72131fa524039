/*
 * Maps a RefundMoneyResponse with toModel, and the result can be null. refundMoney passes that
 * nullable value on unchanged.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.RefundMoneyResponse
import biz.cylevik.gifteka.models.paypal.RefundMoney
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object RefundMoneyMapper : Func1<RefundMoneyResponse, RefundMoney> {

    override fun call(response: RefundMoneyResponse): RefundMoney? = response.toModel()

}
