/*
 * Declares the profile calls to edit the profile, set the culture and change the photo, each a
 * form-encoded POST.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.MyUserResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProfileService {

    @FormUrlEncoded
    @POST("profile/Edit")
    fun editProfile(@FieldMap request: EditProfileRequest): Single<BaseResponse<MyUserResponse>>


    @FormUrlEncoded
    @POST("Profile/SetCulture")
    fun setCulture(@Field("Culture") cultureId: Int): Single<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("Profile/EditPhoto")
    fun editPhoto(@Field("imageId") photoId: Int): Single<BaseResponse<ImageResponse>>
}
