package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.POST

interface PushService {

    /**
     * kind defaults to KIND_ANDROID, so callers usually pass only deviceId.
     */
    @Authorized
    @POST("Push/RegisterDevice")
    fun registerDevice(
        @Field("deviceId") deviceId: String,
        @Field("Kind") kind: Int = KIND_ANDROID
    ): Single<BaseResponse<Boolean>>


    @Authorized
    @POST("push/unregisterDevice")
    fun unregisterDevice(@Field("deviceId") deviceId: String): Single<BaseResponse<Boolean>>

    companion object {
        // The fixed device kind sent by registerDevice.
        const val KIND_ANDROID = 2
    }
}
