/*
 * Fetches the count of new in-app feed items with a plain GET that takes no parameters.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.GET

interface InAppFeedService {

    @GET("InAppFeed/GetNewFeedsCount")
    fun getNewFeedsCount(): Single<BaseResponse<Int>>

}
