/*
 * Declares the memorable-date calls: paged listing, creation, editing and deletion, each a
 * form-encoded POST returning a cold Single of BaseResponse. Create and Edit send the same Title,
 * Description and Date fields, and Edit adds the Id of the entry to change.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MemorableDateService {

    @FormUrlEncoded
    @POST("MemorableDates/List")
    fun loadMemorableDates(
        @Field("Offset") offset: Int,
        @Field("Count") count: Int
    ): Single<BaseResponse<List<MemorableDateResponse>>>

    /**
     * This overload hits the same List endpoint with UserId added. Retrofit drops null fields, so
     * loadMemorableDates(null, 0, 20) sends the same form as loadMemorableDates(0, 20).
     */
    @FormUrlEncoded
    @POST("MemorableDates/List")
    fun loadMemorableDates(
        @Field("UserId") userId: Int?,
        @Field("Offset") offset: Int,
        @Field("Count") count: Int
    ): Single<BaseResponse<List<MemorableDateResponse>>>

    @FormUrlEncoded
    @POST("MemorableDates/Create")
    fun create(
        @Field("Title") title: String,
        @Field("Description") description: String,
        @Field("Date") date: String
    ): Single<BaseResponse<MemorableDateResponse>>

    @FormUrlEncoded
    @POST("MemorableDates/Edit")
    fun edit(
        @Field("Id") id: Int,
        @Field("Title") title: String,
        @Field("Description") description: String,
        @Field("Date") date: String
    ): Single<BaseResponse<MemorableDateResponse>>

    @FormUrlEncoded
    @POST("MemorableDates/Delete")
    fun delete(
        @Field("Id") id: Int
    ): Single<BaseResponse<Boolean>>


}
