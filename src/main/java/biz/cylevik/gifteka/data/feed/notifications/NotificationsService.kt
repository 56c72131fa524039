package biz.cylevik.gifteka.data.feed.notifications

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Notification
import unnamed.btl
import unnamed.btn
import unnamed.bto
import unnamed.btx

interface NotificationsService {

    /**
     * Entries in the list may be null when NotificationDeserializer meets an unknown feedType.
     */
    @btn
    @btx(a = "InAppFeed/Get")
    fun getNotifications(@btl(a = "LastId")lastId: Long?,
                         @btl(a = "Count")count: Int): Single<BaseResponse<List<Notification>>>

    @bto(a = "InAppFeed/GetNewFeedsCount")
    fun getNotificationsCount(): Single<BaseResponse<Int>>

    /**
     * All ids go in one call. The Boolean reaches callers through BaseResponse and
     * networkTransformer.
     */
    @btn
    @btx(a = "InAppFeed/MarkAsRead")
    fun markAsRead(@btl(a = "FeedIds") ids: List<Long>): Single<BaseResponse<Boolean>>
}
