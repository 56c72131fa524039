package biz.cylevik.gifteka.data.feed

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.FormEncoded
import unnamed.FormField
import unnamed.PostRequest
import unnamed.QueryParam

interface FeedService {
    /**
     * minTicks and maxTicks bound the page by feed ticks; count is always sent, the other filters
     * may be null.
     */
    @FormEncoded @PostRequest("feed/get") fun getFeeds(
        @FormField("minTicks") minTicks: Long?,
        @FormField("maxTicks") maxTicks: Long?,
        @FormField("count") count: Int,
        @QueryParam("FeedTypes") feedTypes: List<Int>?): Single<BaseResponse<List<FeedResponse>>>
}
