/*
 * Declares the user lookups: one user by id, a searchable paged list, three lists scoped to an
 * event, and friends fetched from Facebook with a token and cursor. Every list call takes offset,
 * count and searchValue as non-null values, so those are always sent.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserService {

    /**
     * Pages by a string Cursor and Count rather than by offset, and sends the Token as a form
     * field.
     */
    @FormUrlEncoded
    @POST("users/GetFromFacebook")
    fun getFromFacebook(
        @Field("Token") token: String,
        @Field("Count") count: Int,
        @Field("Cursor") cursor: String
    ): Single<BaseResponse<FacebookUsersResponse>>


    @FormUrlEncoded
    @POST("users/Get")
    fun getUser(@Field("UserId") userId: Int): Single<BaseResponse<OtherUserResponse>>

    @FormUrlEncoded
    @POST("users/list")
    fun loadUsers(
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("searchValue") searchValue: String
    ): Single<BaseResponse<List<OtherUserResponse>>>

    /**
     * A null groupId leaves groupId out of the form. listForDraftEvent takes the same fields, and
     * listForEventCreate takes the same fields except groupId.
     */
    @FormUrlEncoded
    @POST("users/ListForEvent")
    fun listForEvent(
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("searchValue") searchValue: String,
        @Field("eventId") eventId: Int,
        @Field("groupId") groupId: Int?
    ): Single<BaseResponse<List<OtherUserResponse>>>

    @FormUrlEncoded
    @POST("users/ListForDraftEvent")
    fun listForDraftEvent(
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("searchValue") searchValue: String,
        @Field("eventId") eventId: Int,
        @Field("groupId") groupId: Int?
    ): Single<BaseResponse<List<OtherUserResponse>>>

    @FormUrlEncoded
    @POST("users/ListForEventCreate")
    fun listForEventCreate(
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("searchValue") searchValue: String,
        @Field("eventId") eventId: Int
    ): Single<BaseResponse<List<OtherUserResponse>>>
}
