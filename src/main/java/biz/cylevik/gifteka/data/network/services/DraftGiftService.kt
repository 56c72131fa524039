/*
 * Declares the Retrofit endpoints for gifts inside a draft event. Each call is a form-encoded POST
 * that returns a Single of BaseResponse. Create and edit send their form objects as field maps, so
 * only the non-null entries of those maps reach the server.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse


import rx.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST


interface DraftGiftService {

    @POST("DraftGift/Create")
    @FormUrlEncoded
    fun create(@FieldMap request: CreateDraftGiftForm): Single<BaseResponse<DraftGiftResponse>>

    @POST("DraftGift/Edit")
    @FormUrlEncoded
    fun edit(@FieldMap request: EditDraftGiftForm): Single<BaseResponse<DraftGiftResponse>>

    @POST("DraftGift/Remove")
    @FormUrlEncoded
    fun remove(@Field("GiftId") giftId: Int): Single<BaseResponse<Boolean>>


    @POST("DraftGift/Get")
    @FormUrlEncoded
    fun getGift(@Field("Id") giftId: Int): Single<BaseResponse<DraftGiftResponse>>

    @POST("DraftGift/GetList")
    @FormUrlEncoded
    fun getList(
        @Field("DraftEventId") draftEventId: Int,
        @Field("Count") count: Int?,
        @Field("Offset") offset: Int?,
        @Field("Order") order: Int?
    ): Single<BaseResponse<List<DraftGiftResponse>>>

}
