/*
 * Uploads media as raw RequestBody POSTs with no form encoding, so the caller builds the body and
 * its content type. Image, video and sound each have their own endpoint and response type.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import okhttp3.RequestBody
import rx.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadService {

    @POST("content/uploadImage")
    fun uploadImage(@Body image: RequestBody): Single<BaseResponse<ImageResponse>>

    @POST("content/UploadVideo")
    fun uploadVideo(@Body video: RequestBody): Single<BaseResponse<VideoResponse>>

    @POST("content/UploadSound")
    fun uploadSound(@Body sound: RequestBody): Single<BaseResponse<AudioResponse>>
}
