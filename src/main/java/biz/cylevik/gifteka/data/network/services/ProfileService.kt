package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.MyUserResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.JsonBody
import unnamed.POST

interface ProfileService {

    /**
     * Sends the whole EditProfileRequest as a JSON body, not as form fields.
     */
    @Authorized
    @POST("profile/Edit")
    fun editProfile(@JsonBody request: EditProfileRequest): Single<BaseResponse<MyUserResponse>>


    @Authorized
    @POST("Profile/SetCulture")
    fun setCulture(@Field("Culture") cultureId: Int): Single<BaseResponse<Boolean>>

    /**
     * Takes an image id, not file data, and returns an ImageResponse.
     */
    @Authorized
    @POST("Profile/EditPhoto")
    fun editPhoto(@Field("imageId") photoId: Int): Single<BaseResponse<ImageResponse>>
}
