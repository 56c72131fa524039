/*
 * Retrofit endpoints for the in-app feed, each returning a Single of BaseResponse that
 * networkTransformer can unwrap.
 */
package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Notification
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface NotificationsService {

    /**
     * Pages by LastId and Count; Retrofit leaves out a form field whose value is null, so a null
     * lastId sends no LastId.
     */
    @FormUrlEncoded
    @POST("InAppFeed/Get")
    fun getNotifications(@Field("LastId")lastId: Long?,
                         @Field("Count")count: Int): Single<BaseResponse<List<Notification>>>

    @GET("InAppFeed/GetNewFeedsCount")
    fun getNotificationsCount(): Single<BaseResponse<Int>>

    @FormUrlEncoded
    @POST("InAppFeed/MarkAsRead")
    fun markAsRead(@Field("FeedIds") ids: List<Long>): Single<BaseResponse<Boolean>>
}
