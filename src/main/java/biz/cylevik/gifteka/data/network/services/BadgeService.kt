/*
 * Retrofit call that posts with no body and returns the three badge flags.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import retrofit2.http.POST
import rx.Single

interface BadgeService{

    @POST("badge/GetBadges")
    fun getBadges(): Single<BaseResponse<BadgesResponse>>

}
