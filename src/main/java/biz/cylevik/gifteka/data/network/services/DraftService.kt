package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse

import rx.Single

import unnamed.btl
import unnamed.btn
import unnamed.btx

interface DraftService {

    /**
     * Invites someone by login and name rather than by user id; all three values are required.
     */
    @btn
    @btx(a = "draft/invite")
    fun invite(
            @btl(a = "login") login: String,
            @btl(a = "firstName") firstName: String,
            @btl(a = "lastName") lastName: String
    ): Single<BaseResponse<OtherUserResponse>>

}
