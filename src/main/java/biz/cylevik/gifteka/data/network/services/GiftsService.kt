/*
 * Declares Retrofit endpoints for gifts on an event: listing, adding, editing, removing,
 * reserving, cancelling a reservation, and money gifts. Each is a form-encoded POST returning an
 * RxJava 1 Single of BaseResponse. Add and edit merge a fixed id field with a GiftForm field map
 * into one body.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GiftsService {

    @POST("Gifts/AddMoneyGift")
    @FormUrlEncoded
    fun giveMoneyGift(@Field("EventId") eventId: Int,
                      @Field("Description") description: String?,
                      @Field("Amount") amount: String?,
                      @Field("Currency") currency: Int): Single<BaseResponse<GiftResponse?>>

    @POST("Gifts/addDirectMoneyGift")
    @FormUrlEncoded
    fun directChipInMoney(@Field("EventId") eventId: Int,
                          @Field("Description") description: String?,
                          @Field("Amount") amount: String?,
                          @Field("Currency") currency: Int): Single<BaseResponse<GiftResponse?>>

    @POST("Gifts/GetAll")
    @FormUrlEncoded
    fun getAllGifts(@Field("EventId") eventId: Int,
                    @Field("Count") count: Int?,
                    @Field("Offset") offset: Int?,
                    @Field("Order") order: Int?): Single<BaseResponse<List<GiftResponse>>>

    @POST("Gifts/Remove")
    @FormUrlEncoded
    fun removeGift(@Field("GiftId") giftId: Int): Single<BaseResponse<Boolean?>>

    @POST("Gifts/Add")
    @FormUrlEncoded
    fun addGift(@Field("EventId") eventId: Int, @FieldMap form: GiftForm?): Single<BaseResponse<GiftResponse?>>

    @POST("Gifts/Edit")
    @FormUrlEncoded
    fun editGift(@Field("GiftId") giftId: Int, @FieldMap form: GiftForm?): Single<BaseResponse<GiftResponse?>>

    @POST("Gifts/RemoveMoneyGift")
    @FormUrlEncoded
    fun removeMoneyGift(@Field("MoneyGiftId") giftId: Int): Single<BaseResponse<Boolean?>>

    @POST("Gifts/Reserve")
    @FormUrlEncoded
    fun reserveGift(@Field("GiftId") giftId: Int, @Field("ReserveState") state: Int): Single<BaseResponse<Boolean?>>

    @POST("Gifts/CancelReserve")
    @FormUrlEncoded
    fun cancelReserveGift(@Field("GiftId") giftId: Int): Single<BaseResponse<Boolean?>>
}
