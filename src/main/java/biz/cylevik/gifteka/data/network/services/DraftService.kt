/*
 * Declares one Retrofit call that invites a person by login and name. It is sent as a form-encoded
 * POST, and the resulting user comes back inside BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.OtherUserResponse

import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST


interface DraftService {

    @FormUrlEncoded
    @POST("draft/invite")
    fun invite(
            @Field("login") login: String,
            @Field("firstName") firstName: String,
            @Field("lastName") lastName: String
    ): Single<BaseResponse<OtherUserResponse>>

}
