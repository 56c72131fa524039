/*
 * Turns an ApprovePaymentResponse into the ApprovePayment model through toModel.
 * PaymentPresenter.approvePayment hands this singleton Func1 to Rx map, so call runs on the
 * computation scheduler.
 */
package unnamed

import biz.cylevik.gifteka.data.network.services.ApprovePaymentResponse
import biz.cylevik.gifteka.models.paypal.ApprovePayment
import biz.cylevik.gifteka.models.toModel
import rx.functions.Func1

object ApprovePaymentMapper : Func1<ApprovePaymentResponse, ApprovePayment> {

    override fun call(response: ApprovePaymentResponse): ApprovePayment {
        return toApprovePayment(response)
    }

    private fun toApprovePayment(response: ApprovePaymentResponse): ApprovePayment {
        return response.toModel()
    }
}
