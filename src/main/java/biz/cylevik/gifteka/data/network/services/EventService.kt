/*
 * Declares the Retrofit endpoints for events. Each one is a POST whose arguments go out as a
 * form-encoded body, and each reply arrives as an RxJava 1 Single of BaseResponse. A request is
 * issued only when the Single is subscribed. Create and both edit calls send a whole
 * EventCreateRequest as a field map. The other calls send single fields, keyed mostly by EventId;
 * the paged lists add offset, count and order. Money and progress figures come from the financial
 * path rather than the event path.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EventService {

    /**
     * The leading slash resolves this path against the host root and drops any path of the base
     * URL, unlike the relative paths further down. The request must be non-null when called,
     * because Retrofit throws on a null field map.
     */
    @POST("/event/create")
    @FormUrlEncoded
    fun create(@FieldMap request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    @POST("/event/edit")
    @FormUrlEncoded
    fun edit(@FieldMap request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    /**
     * Takes the same request map as edit but goes to a separate endpoint, and the mixed-case path
     * is sent exactly as written.
     */
    @POST("/event/EditAfterReject")
    @FormUrlEncoded
    fun editAfterReject(@FieldMap request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    @POST("event/get")
    @FormUrlEncoded
    fun loadEvent(@Field("EventId") eventId: Int): Single<BaseResponse<EventResponse?>>

    @POST("event/join")
    @FormUrlEncoded
    fun join(@Field("EventId") id: Int): Single<BaseResponse<EventResponse?>>

    @POST("event/leave")
    @FormUrlEncoded
    fun leave(@Field("EventId") id: Int): Single<BaseResponse<Boolean?>>

    /**
     * A null message is left out of the form entirely, since Retrofit skips null field values,
     * while EventId is always sent.
     */
    @POST("event/cancel")
    @FormUrlEncoded
    fun cancel(@Field("EventId") id: Int, @Field("Message") message: String?): Single<BaseResponse<Boolean?>>

    /**
     * Form keys are sent in the casing written, so this body carries EventId and a lowercase
     * userId.
     */
    @POST("event/invite")
    @FormUrlEncoded
    fun invite(@Field("EventId") id: Int, @Field("userId") userID: Int): Single<BaseResponse<Boolean?>>

    @POST("event/archive")
    @FormUrlEncoded
    fun archive(@Field("EventId") id: Int): Single<BaseResponse<Boolean?>>

    @POST("event/decline")
    @FormUrlEncoded
    fun decline(@Field("EventId") id: Int): Single<BaseResponse<Boolean?>>

    /**
     * A null searchValue is omitted, leaving only offset, count and order in the form.
     */
    @POST("event/MyEvents")
    @FormUrlEncoded
    fun myEvents(@Field("offset") offset: Int,
                 @Field("count") count: Int,
                 @Field("order") orderType: Int,
                 @Field("searchValue") searchValue: String?): Single<BaseResponse<List<EventResponse>>>

    @POST("event/InviteInboxList")
    @FormUrlEncoded
    fun myInvites(@Field("offset") offset: Int,
                  @Field("count") count: Int,
                  @Field("order") orderType: Int): Single<BaseResponse<List<EventInviteResponse?>>>

    @POST("event/Participants")
    @FormUrlEncoded
    fun loadParticipants(@Field("EventId") eventID: Int,
                         @Field("offset") offset: Int,
                         @Field("count") count: Int,
                         @Field("order") orderType: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    @POST("event/EventsOfFriends")
    @FormUrlEncoded
    fun eventsOfFriends(@Field("offset") offset: Int,
                       @Field("count") count: Int,
                       @Field("order") order: Int): Single<BaseResponse<List<EventResponse?>>>

    /**
     * Unlike the other paged calls, offset, count and order are nullable here, and any passed as
     * null is dropped rather than sent empty.
     */
    @POST("event/EventsOfUser")
    @FormUrlEncoded
    fun eventsOfUser(@Field("userId") userId: Int,
                     @Field("offset") offset: Int?,
                     @Field("count") count: Int?,
                     @Field("order") order: Int?): Single<BaseResponse<List<EventResponse?>>>

    @POST("financial/GetEventMoneyProgress")
    @FormUrlEncoded
    fun getMoneyProgress(@Field("EventId") eventId: Int): Single<BaseResponse<EventMoneyProgress?>>

    @POST("financial/GetEventProgress")
    @FormUrlEncoded
    fun getProgress(@Field("EventId") eventId: Int): Single<BaseResponse<EventProgress?>>


    @POST("event/RequestInboxList")
    @FormUrlEncoded
    fun getIncomingRequests(
            @Field("EventId") eventId: Int,
            @Field("offset") offset: Int,
            @Field("count") count: Int,
            @Field("order") order: Int
    ): Single<BaseResponse<List<OtherUserResponse?>>>

    @POST("event/RequestWithdraw")
    @FormUrlEncoded
    fun withdrawRequest(
            @Field("EventId") eventId: Int
    ): Single<BaseResponse<Boolean?>>

    /**
     * Removing or inviting a group returns an InviteGroupStatus instead of the Boolean used by
     * most other calls.
     */
    @POST("event/RemoveGroup")
    @FormUrlEncoded
    fun removeGroup(
            @Field("EventId") eventId: Int,
            @Field("GroupId") groupId: Int
    ): Single<BaseResponse<InviteGroupStatus?>>

    @POST("event/RemoveUser")
    @FormUrlEncoded
    fun removeUser(
            @Field("EventId") eventId: Int,
            @Field("userId") userId: Int
    ): Single<BaseResponse<Boolean?>>

    @POST("event/InviteGroup")
    @FormUrlEncoded
    fun inviteGroup(
            @Field("EventId") eventId: Int,
            @Field("GroupId") groupId: Int
    ): Single<BaseResponse<InviteGroupStatus?>>

}
