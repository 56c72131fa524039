/*
 * Reply to approving a payment, where amount, currency and fee may be null.
 */
package biz.cylevik.gifteka.data.network.services

class ApprovePaymentResponse(
    val amount: Double?,
    val currency: Int?,
    val completed: Boolean,
    val fee: Double?,
    val paymentId: Int
)
