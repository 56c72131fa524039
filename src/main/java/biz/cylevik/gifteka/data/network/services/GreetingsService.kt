/*
 * Declares Retrofit endpoints to list, add, edit and remove greetings on an event. Each is a
 * form-encoded POST returning an RxJava 1 Single of BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GreetingsService {

    @POST("Greetings/GetAll")
    @FormUrlEncoded
    fun getAll(
            @Field("EventId") eventId: Int,
            @Field("Count") count: Int,
            @Field("Offset") offset: Int,
            @Field("Order") order: Int
    ): Single<BaseResponse<List<GreetingResponse>>>

    @POST("Greetings/AddGreeting")
    @FormUrlEncoded
    fun addCongratulation(
            @Field("Text") text: String?,
            @Field("Url") url: String?,
            @Field("ContentId") contentId: Int?,
            @Field("ContentType") contentType: Int?,
            @Field("EventId") eventId: Int
    ): Single<BaseResponse<GreetingResponse?>>

    @POST("Greetings/EditGreeting")
    @FormUrlEncoded
    fun editGreeting(
            @Field("Id") id: Int,
            @Field("Text") text: String?,
            @Field("Url") url: String?,
            @Field("ContentId") contentId: Int?,
            @Field("ContentType") contentType: Int?): Single<BaseResponse<Boolean?>>

    @POST("Greetings/RemoveGreeting")
    @FormUrlEncoded
    fun removeGreeting(@Field("Id") id: Int): Single<BaseResponse<Boolean?>>

}
