package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import unnamed.btl
import unnamed.btm
import unnamed.btn
import unnamed.btx

/**
 * Each call returns a Single that wraps a BaseResponse. Path strings and parameter keys are sent
 * exactly as written, so their mixed casing must be kept.
 */
interface EventService {

    /**
     * Create, edit and editAfterReject all take the same EventCreateRequest and return the
     * resulting event.
     */
    @btx(a = "/event/create")
    @btn
    fun create(@btm request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    @btx(a = "/event/edit")
    @btn
    fun edit(@btm request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    @btx(a = "/event/EditAfterReject")
    @btn
    fun editAfterReject(@btm request: EventCreateRequest?): Single<BaseResponse<EventResponse?>>

    @btx(a = "event/get")
    @btn
    fun loadEvent(@btl(a = "EventId") eventId: Int): Single<BaseResponse<EventResponse?>>

    @btx(a = "event/join")
    @btn
    fun join(@btl(a = "EventId") id: Int): Single<BaseResponse<EventResponse?>>

    @btx(a = "event/leave")
    @btn
    fun leave(@btl(a = "EventId") id: Int): Single<BaseResponse<Boolean?>>

    /**
     * Message is nullable, so a cancel may be sent with no text.
     */
    @btx(a = "event/cancel")
    @btn
    fun cancel(@btl(a = "EventId") id: Int, @btl(a = "Message") message: String?): Single<BaseResponse<Boolean?>>

    @btx(a = "event/invite")
    @btn
    fun invite(@btl(a = "EventId") id: Int, @btl(a = "userId") userID: Int): Single<BaseResponse<Boolean?>>

    @btx(a = "event/archive")
    @btn
    fun archive(@btl(a = "EventId") id: Int): Single<BaseResponse<Boolean?>>

    @btx(a = "event/decline")
    @btn
    fun decline(@btl(a = "EventId") id: Int): Single<BaseResponse<Boolean?>>

    /**
     * Paged lists take an offset and a count. For example, offset 20 with count 10 asks for the
     * third page of ten. Of the event lists, only this one takes a search value.
     */
    @btx(a = "event/MyEvents")
    @btn
    fun myEvents(@btl(a = "offset") offset: Int,
                 @btl(a = "count") count: Int,
                 @btl(a = "order") orderType: Int,
                 @btl(a = "searchValue") searchValue: String?): Single<BaseResponse<List<EventResponse>>>

    @btx(a = "event/InviteInboxList")
    @btn
    fun myInvites(@btl(a = "offset") offset: Int,
                  @btl(a = "count") count: Int,
                  @btl(a = "order") orderType: Int): Single<BaseResponse<List<EventInviteResponse?>>>

    @btx(a = "event/Participants")
    @btn
    fun loadParticipants(@btl(a = "EventId") eventID: Int,
                         @btl(a = "offset") offset: Int,
                         @btl(a = "count") count: Int,
                         @btl(a = "order") orderType: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    @btx(a = "event/EventsOfFriends")
    @btn
    fun eventsOfFriends(@btl(a = "offset") offset: Int,
                       @btl(a = "count") count: Int,
                       @btl(a = "order") order: Int): Single<BaseResponse<List<EventResponse?>>>

    /**
     * Unlike the other paged event calls, offset, count and order may be null here.
     */
    @btx(a = "event/EventsOfUser")
    @btn
    fun eventsOfUser(@btl(a = "userId") userId: Int,
                     @btl(a = "offset") offset: Int?,
                     @btl(a = "count") count: Int?,
                     @btl(a = "order") order: Int?): Single<BaseResponse<List<EventResponse?>>>

    @btx(a = "financial/GetEventMoneyProgress")
    @btn
    fun getMoneyProgress(@btl(a = "EventId") eventId: Int): Single<BaseResponse<EventMoneyProgress?>>

    @btx(a = "financial/GetEventProgress")
    @btn
    fun getProgress(@btl(a = "EventId") eventId: Int): Single<BaseResponse<EventProgress?>>


    @btx(a = "event/RequestInboxList")
    @btn
    fun getIncomingRequests(
            @btl(a = "EventId") eventId: Int,
            @btl(a = "offset") offset: Int,
            @btl(a = "count") count: Int,
            @btl(a = "order") order: Int
    ): Single<BaseResponse<List<OtherUserResponse?>>>

    @btx(a = "event/RequestWithdraw")
    @btn
    fun withdrawRequest(
            @btl(a = "EventId") eventId: Int
    ): Single<BaseResponse<Boolean?>>

    /**
     * removeGroup and inviteGroup return an InviteGroupStatus rather than a Boolean.
     */
    @btx(a = "event/RemoveGroup")
    @btn
    fun removeGroup(
            @btl(a = "EventId") eventId: Int,
            @btl(a = "GroupId") groupId: Int
    ): Single<BaseResponse<InviteGroupStatus?>>

    @btx(a = "event/RemoveUser")
    @btn
    fun removeUser(
            @btl(a = "EventId") eventId: Int,
            @btl(a = "userId") userId: Int
    ): Single<BaseResponse<Boolean?>>

    @btx(a = "event/InviteGroup")
    @btn
    fun inviteGroup(
            @btl(a = "EventId") eventId: Int,
            @btl(a = "GroupId") groupId: Int
    ): Single<BaseResponse<InviteGroupStatus?>>

}
