/*
 * Declares the hobby calls: list a user's hobbies, list all hobbies, add one and remove one. Each
 * is a form-encoded POST returning a cold Single, so the request is sent only when subscribed.
 * Null values for the nullable Int fields are left out of the form.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HobbiesService {


    @FormUrlEncoded
    @POST("Hobbies/List")
    fun getList(
        @Field("UserId") userId: Int?,
        @Field("Offset") offset: Int?,
        @Field("Count") count: Int?
    ): Single<BaseResponse<List<HobbyResponse>>>

    @FormUrlEncoded
    @POST("Hobbies/all")
    fun getAllHobbies(
        @Field("Offset") offset: Int?,
        @Field("Count") count: Int?
    ): Single<BaseResponse<List<HobbyResponse>>>

    /**
     * The wire name is hobbieId as spelled, whatever the Kotlin parameter is called.
     */
    @FormUrlEncoded
    @POST("Hobbies/Create")
    fun addHobby(
        @Field("hobbieId") hobbyId: Int
    ): Single<BaseResponse<HobbyResponse>>

    @FormUrlEncoded
    @POST("Hobbies/Delete")
    fun removeHobby(
        @Field("Id") id: Int
    ): Single<BaseResponse<Boolean>>
}
