/*
 * Wraps the mute list. list pages through muted users by offset and count, while mute and unmute
 * each take one user id and yield a Boolean inside BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IgnoreService {

    /**
     * Both paging values are non-null Ints, so they are always sent.
     */
    @FormUrlEncoded
    @POST("ignore/mutedList")
    fun list(
        @Field("offset") offset: Int,
        @Field("count") count: Int
    ): Single<BaseResponse<List<OtherUserResponse>>>

    @FormUrlEncoded
    @POST("ignore/mute")
    fun mute(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("ignore/unmute")
    fun unmute(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>
}
