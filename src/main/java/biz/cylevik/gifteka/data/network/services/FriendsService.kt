/*
 * Declares Retrofit endpoints for friends and friend requests. Each is a form-encoded POST
 * returning an RxJava 1 Single of BaseResponse, and null arguments are omitted from the form.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FriendsService {

    @POST("friends/list")
    @FormUrlEncoded
    fun getFriends(
            @Field("offset") offset: Int,
            @Field("count") count: Int,
            @Field("searchValue") code: String?,
            @Field("orderType") orderType: Int?
    ): Single<BaseResponse<List<OtherUserResponse>>>

    @POST("friends/FriendsOfUser")
    @FormUrlEncoded
    fun getFriendsOfUser(
            @Field("UserId") user: Int,
            @Field("offset") offset: Int,
            @Field("count") count: Int?,
            @Field("Order") order: Int?
    ): Single<BaseResponse<List<OtherUserResponse>>>


    @POST("friends/add")
    @FormUrlEncoded
    fun add(@Field("userId") userId: Int): Single<BaseResponse<OtherUserResponse?>>

    @POST("friends/remove")
    @FormUrlEncoded
    fun remove(@Field("userId") userId: Int): Single<BaseResponse<Boolean?>>

    @POST("friends/requestsList")
    @FormUrlEncoded
    fun requestsList(@Field("offset") offset: Int,
                     @Field("count") count: Int,
                     @Field("order") order: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    @POST("friends/requestFromList")
    @FormUrlEncoded
    fun requestFromList(@Field("offset") offset: Int,
                        @Field("count") count: Int,
                        @Field("order") order: Int): Single<BaseResponse<List<OtherUserResponse?>>>

}
