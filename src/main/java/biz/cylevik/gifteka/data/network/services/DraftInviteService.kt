/*
 * Declares the Retrofit endpoints that control who is invited to a draft event: adding or removing
 * one user, inviting a whole group, and listing invitees page by page. Each call is a form-encoded
 * POST that returns a Single of BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse


import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST


interface DraftInviteService {

    @POST("DraftInvites/AddInvite")
    @FormUrlEncoded
    fun invite(
        @Field("DraftEventId") eventId: Int,
        @Field("userId") userId: Int
    ): Single<BaseResponse<OtherUserResponse>>

    @POST("DraftInvites/Remove")
    @FormUrlEncoded
    fun removeUser(
        @Field("DraftEventId") eventId: Int,
        @Field("userId") userId: Int
    ): Single<BaseResponse<Boolean>>

    /**
     * Unlike the other calls here, this one sends the event id as EventId rather than
     * DraftEventId.
     */
    @POST("DraftInvites/InviteGroup")
    @FormUrlEncoded
    fun inviteGroup(
        @Field("EventId") eventId: Int,
        @Field("GroupId") groupId: Int
    ): Single<BaseResponse<Boolean>>

    @POST("DraftInvites/GetList")
    @FormUrlEncoded
    fun listForEvent(
        @Field("DraftEventId") eventId: Int,
        @Field("offset") offset: Int,
        @Field("count") count: Int,
        @Field("order") order: Int
    ): Single<BaseResponse<List<OtherUserResponse>>>

}
