package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.btl
import unnamed.btn
import unnamed.btx

interface GroupsService {

    @btx(a = "groups/list")
    fun loadList(): Single<BaseResponse<List<GroupsResponse>>>

    /**
     * The contact id is sent under "friendId", and groupId may be null.
     */
    @btx(a = "groups/assign")
    @btn
    fun changeContactGroup(@btl(a = "friendId") contactId: Int,
                           @btl(a = "groupId") groupId: Int?
    ): Single<BaseResponse<Boolean?>>

}
