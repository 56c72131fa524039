package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import unnamed.btl
import unnamed.btn
import unnamed.btx

interface FriendsService {

    /**
     * The search text is sent under "searchValue" although the parameter is named code. orderType
     * may be null.
     */
    @btx(a = "friends/list")
    @btn
    fun getFriends(
            @btl(a = "offset") offset: Int,
            @btl(a = "count") count: Int,
            @btl(a = "searchValue") code: String?,
            @btl(a = "orderType") orderType: Int?
    ): Single<BaseResponse<List<OtherUserResponse>>>

    /**
     * This call uses capitalised "UserId" and "Order" keys, unlike "userId" and "order" elsewhere.
     * It accepts a null count or order.
     */
    @btx(a = "friends/FriendsOfUser")
    @btn
    fun getFriendsOfUser(
            @btl(a = "UserId") user: Int,
            @btl(a = "offset") offset: Int,
            @btl(a = "count") count: Int?,
            @btl(a = "Order") order: Int?
    ): Single<BaseResponse<List<OtherUserResponse?>>>


    @btx(a = "friends/add")
    @btn
    fun add(@btl(a = "userId") userId: Int): Single<BaseResponse<OtherUserResponse?>>

    @btx(a = "friends/remove")
    @btn
    fun remove(@btl(a = "userId") userId: Int): Single<BaseResponse<Boolean?>>

    @btx(a = "friends/requestsList")
    @btn
    fun requestsList(@btl(a = "offset") offset: Int,
                     @btl(a = "count") count: Int,
                     @btl(a = "order") order: Int): Single<BaseResponse<List<OtherUserResponse?>>>

    @btx(a = "friends/requestFromList")
    @btn
    fun requestFromList(@btl(a = "offset") offset: Int,
                        @btl(a = "count") count: Int,
                        @btl(a = "order") order: Int): Single<BaseResponse<List<OtherUserResponse?>>>

}
