package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.POST

/**
 * Endpoints that mute, unmute and list muted users.
 */
interface IgnoreService {

    /**
     * Unlike the hobby calls, offset and count here are non-null Ints.
     */
    @Authorized
    @POST("ignore/mutedList")
    fun list(
        @Field("offset") offset: Int,
        @Field("count") count: Int
    ): Single<BaseResponse<List<OtherUserResponse>>>

    /**
     * mute and unmute take the same userId field and return a Boolean.
     */
    @Authorized
    @POST("ignore/mute")
    fun mute(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>

    @Authorized
    @POST("ignore/unmute")
    fun unmute(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>
}
