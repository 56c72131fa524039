/*
 * Retrofit calls that block or unblock a user by id and fetch blocked users page by page.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Single

interface BlackListService {

    @FormUrlEncoded
    @POST("blacklist/block")
    fun block(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("blacklist/unblock")
    fun unblock(@Field("userId") userId: Int): Single<BaseResponse<Boolean>>

    /**
     * The caller sets paging with offset and count; for example, offset 20 with count 10 asks for
     * the slice that starts after the first 20.
     */
    @FormUrlEncoded
    @POST("blacklist/list")
    fun list(@Field("offset") offset: Int, @Field("count") count: Int): Single<BaseResponse<List<OtherUserResponse>>>

}
