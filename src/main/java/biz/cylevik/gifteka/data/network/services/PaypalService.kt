package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.POST
import unnamed.Path

/**
 * Money calls: every amount is a Double and every currency is an Int id.
 */
interface PaypalService {

    @Authorized
    @POST("Paypal/RefundMoney")
    fun refundMoney(
        @Field("PaymentId") paymentId: Int
    ): Single<BaseResponse<RefundMoneyResponse>>

    @POST
    fun approvePayment(
        @Path path: String
    ): Single<BaseResponse<ApprovePaymentResponse>>


    /**
     * currencyId is nullable, while amount is always required.
     */
    @Authorized
    @POST("Paypal/AppendMoney")
    fun appendMoney(
        @Field("Amount") amount: Double,
        @Field("Currency") currencyId: Int?
    ): Single<BaseResponse<AppendMoneyResponse>>


    /**
     * Returns a WithdrawResponse whose String id has the same type as requestId and withdrawId
     * below.
     */
    @Authorized
    @POST("Paypal/WithdrawRequest")
    fun withdrawRequest(
        @Field("Amount") amount: Double,
        @Field("Currency") currencyId: Int?,
        @Field("ConfrmationType") confirmationType: Int
    ): Single<BaseResponse<WithdrawResponse>>

    /**
     * Returns the same WithdrawMoneyResponse type as withdrawMoney.
     */
    @Authorized
    @POST("Paypal/ConfirmWithdraw")
    fun confirmWithdraw(
        @Field("RequestId") requestId: String,
        @Field("ConfirmCode") confirmCode: Int,
        @Field("Email") receiverEmail: String
    ): Single<BaseResponse<WithdrawMoneyResponse>>


    @Authorized
    @POST("Paypal/WithdrawMoney")
    fun withdrawMoney(
        @Field("Amount") amount: Double,
        @Field("Currency") currency: Int?,
        @Field("ReceiverEmail") receiverEmail: String
    ): Single<BaseResponse<WithdrawMoneyResponse>>

    @Authorized
    @POST("Paypal/ResendWithdrawRequest")
    fun resendWithdrawRequest(
        @Field("Id") withdrawId: String
    ): Single<BaseResponse<WithdrawResponse>>

}
