/*
 * Retrofit endpoint that fetches one article by its Id query parameter, with the result wrapped in
 * BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.feed.ArticleResponse
import biz.cylevik.gifteka.data.network.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Single

interface ArticleService{

    @GET("Articles/Get")
    fun getArticle(@Query("Id") id: Long): Single<BaseResponse<ArticleResponse>>

}
