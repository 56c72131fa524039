package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse

import java.util.List

import rx.Single

import unnamed.btl
import unnamed.btn
import unnamed.btx

interface DraftInviteService {

    /**
     * Returns the invited user, while Remove and InviteGroup return only a Boolean.
     */
    @btx(a = "DraftInvites/AddInvite")
    @btn
    fun invite(
        @btl(a = "DraftEventId") eventId: Int,
        @btl(a = "userId") userId: Int
    ): Single<BaseResponse<OtherUserResponse>>

    @btx(a = "DraftInvites/Remove")
    @btn
    fun removeUser(
        @btl(a = "DraftEventId") eventId: Int,
        @btl(a = "userId") userId: Int
    ): Single<BaseResponse<Boolean>>

    /**
     * Unlike the other calls here, the event is sent under "EventId" rather than "DraftEventId".
     */
    @btx(a = "DraftInvites/InviteGroup")
    @btn
    fun inviteGroup(
        @btl(a = "EventId") eventId: Int,
        @btl(a = "GroupId") groupId: Int
    ): Single<BaseResponse<Boolean>>

    @btx(a = "DraftInvites/GetList")
    @btn
    fun listForEvent(
        @btl(a = "DraftEventId") eventId: Int,
        @btl(a = "offset") offset: Int,
        @btl(a = "count") count: Int,
        @btl(a = "order") order: Int
    ): Single<BaseResponse<List<OtherUserResponse>>>

}
