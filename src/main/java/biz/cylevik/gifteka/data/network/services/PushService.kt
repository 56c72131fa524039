/*
 * Registers and unregisters this device for push by its device id, each call yielding a Boolean in
 * BaseResponse.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushService {

    /**
     * Kind defaults to KIND_ANDROID, so Kotlin callers send 2 unless they pass another value.
     */
    @FormUrlEncoded
    @POST("Push/RegisterDevice")
    fun registerDevice(
        @Field("deviceId") deviceId: String,
        @Field("Kind") kind: Int = KIND_ANDROID
    ): Single<BaseResponse<Boolean>>


    @FormUrlEncoded
    @POST("push/unregisterDevice")
    fun unregisterDevice(@Field("deviceId") deviceId: String): Single<BaseResponse<Boolean>>

    companion object {
        const val KIND_ANDROID = 2
    }
}
