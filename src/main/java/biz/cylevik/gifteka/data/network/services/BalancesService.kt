/*
 * Retrofit calls for money: one balance per payment system and currency, all balances,
 * transactions, a total converted into one currency, and reading or setting the default currency.
 * Currencies and payment systems are sent as integer codes, and every result is wrapped in
 * BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import rx.Single

interface BalancesService {

    @FormUrlEncoded
    @POST("financial/Balance")
    fun getBalance(@Field("paymentSystem") paymentSystem: Int, @Field("Currency") currency: Int): Single<BaseResponse<BalanceResponse>>

    @POST("financial/Balances")
    fun getBalances(): Single<BaseResponse<List<BalanceResponse>>>

    @GET("financial/Transactions")
    fun getTransactions(): Single<BaseResponse<List<TransactionResponse>>>

    @FormUrlEncoded
    @POST("financial/BalanceConverted")
    fun getConvertedBalance(@Field("Currency") currency: Int): Single<BaseResponse<Double>>

    @POST("financial/GetDefaultCurrency")
    fun getDefaultCurrency(): Single<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("financial/SetDefaultCurrency")
    fun setDefaultCurrency(@Field("Currency") currency: Int?): Single<BaseResponse<Int>>

}
