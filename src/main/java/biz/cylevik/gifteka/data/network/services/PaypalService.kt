/*
 * Declares the payment calls for refund, top-up, approval and withdrawal, each returning a cold
 * Single of BaseResponse. withdrawRequest and resendWithdrawRequest both return a WithdrawResponse
 * with a String id, the same type that confirmWithdraw and resendWithdrawRequest take.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface PaypalService {

    @FormUrlEncoded
    @POST("Paypal/RefundMoney")
    fun refundMoney(
        @Field("PaymentId") paymentId: Int
    ): Single<BaseResponse<RefundMoneyResponse>>

    @POST
    fun approvePayment(
        @Url path: String
    ): Single<BaseResponse<ApprovePaymentResponse>>


    /**
     * A null currencyId leaves Currency out of the form, and Amount is written as text from the
     * Double.
     */
    @FormUrlEncoded
    @POST("Paypal/AppendMoney")
    fun appendMoney(
        @Field("Amount") amount: Double,
        @Field("Currency") currencyId: Int?
    ): Single<BaseResponse<AppendMoneyResponse>>


    /**
     * ConfrmationType is sent exactly as spelled here, whatever the Kotlin parameter is called.
     */
    @FormUrlEncoded
    @POST("Paypal/WithdrawRequest")
    fun withdrawRequest(
        @Field("Amount") amount: Double,
        @Field("Currency") currencyId: Int?,
        @Field("ConfrmationType") confirmationType: Int
    ): Single<BaseResponse<WithdrawResponse>>

    @FormUrlEncoded
    @POST("Paypal/ConfirmWithdraw")
    fun confirmWithdraw(
        @Field("RequestId") requestId: String,
        @Field("ConfirmCode") confirmCode: Int,
        @Field("Email") receiverEmail: String
    ): Single<BaseResponse<WithdrawMoneyResponse>>


    /**
     * Unlike confirmWithdraw, the receiver address goes in a field named ReceiverEmail, not Email.
     */
    @FormUrlEncoded
    @POST("Paypal/WithdrawMoney")
    fun withdrawMoney(
        @Field("Amount") amount: Double,
        @Field("Currency") currency: Int?,
        @Field("ReceiverEmail") receiverEmail: String
    ): Single<BaseResponse<WithdrawMoneyResponse>>

    @FormUrlEncoded
    @POST("Paypal/ResendWithdrawRequest")
    fun resendWithdrawRequest(
        @Field("Id") withdrawId: String
    ): Single<BaseResponse<WithdrawResponse>>

}
