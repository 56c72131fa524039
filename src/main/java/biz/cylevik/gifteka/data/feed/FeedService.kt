/*
 * Retrofit interface that fetches a page of feed entries, bounded by ticks and count, as one
 * RxJava Single.
 */
package biz.cylevik.gifteka.data.feed

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface FeedService {
    /**
     * Retrofit leaves null minTicks or maxTicks out of the form body, and each FeedTypes element
     * becomes its own query parameter; a null list adds none.
     */
    @FormUrlEncoded @POST("feed/get") fun getFeeds(
        @Field("minTicks") minTicks: Long?,
        @Field("maxTicks") maxTicks: Long?,
        @Field("count") count: Int,
        @Query("FeedTypes") feedTypes: List<Int>?): Single<BaseResponse<List<FeedResponse>>>
}
