/*
 * Declares the Retrofit endpoints for draft events: listing, fetching, creating, editing, removing
 * and running them. Every call is a form-encoded POST that returns an RxJava 1 Single wrapping its
 * payload in BaseResponse, and no request is sent until the Single is subscribed.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse


import rx.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST


interface DraftEventService {

    /**
     * Paging parameters go out under lowercase field names, and order is passed as a raw integer.
     */
    @POST("DraftEvent/GetList")
    @FormUrlEncoded
    fun getList(
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("order") order: Int
    ): Single<BaseResponse<List<DraftEventResponse>>>

    @POST("DraftEvent/Get")
    @FormUrlEncoded
    fun getEvent(@Field("Id") eventId: Int): Single<BaseResponse<DraftEventResponse>>

    @POST("DraftEvent/create")
    @FormUrlEncoded
    fun create(@FieldMap request: EventCreateRequest): Single<BaseResponse<DraftEventResponse>>

    @POST("DraftEvent/edit")
    @FormUrlEncoded
    fun edit(@FieldMap request: EventCreateRequest): Single<BaseResponse<DraftEventResponse>>

    @POST("DraftEvent/Remove")
    @FormUrlEncoded
    fun remove(@Field("Id") eventId: Int): Single<BaseResponse<Boolean>>

    @POST("DraftEvent/Run")
    @FormUrlEncoded
    fun run(@Field("draftId") eventId: Int): Single<BaseResponse<DraftEventResponse>>

}
