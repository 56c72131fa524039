/*
 * Retrofit interface for sign-in and account changes, where every call returns an RxJava Single of
 * a BaseResponse. Sign-in and contact changes run in two steps: enter, updatePhone and updateEmail
 * return a String, and the completing calls take a code and a token and return the user.
 * Form-encoded calls send named fields. The @Url overloads post to a full URL supplied by the
 * caller instead of a relative path.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.MyUserResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url
import rx.Single

interface AuthService {

    @FormUrlEncoded
    @POST("auth/enter")
    fun enter(@Field("login") login: String) : Single<BaseResponse<String>>

    @POST
    fun completeEnter(@Url url: String) : Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/completeEnter")
    fun completeEnter(@Field("code") code: String, @Field("token") token: String) : Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/UpdatePhone")
    fun updatePhone(@Field("phone") phone: String): Single<BaseResponse<String>>

    @FormUrlEncoded
    @POST("auth/ConfirmUpdatePhone")
    fun confirmUpdatePhone(@Field("code") code: String, @Field("token") token: String): Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/UpdateEmail")
    fun updateEmail(@Field("Email") email: String): Single<BaseResponse<String>>

    @POST
    fun confirmUpdateEmail(@Url url: String): Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/ConfirmUpdateEmail")
    fun confirmUpdateEmailByCode(@Field("code") code: String, @Field("token") token: String): Single<BaseResponse<MyUserResponse>>

    @GET("auth/myself")
    fun getMyself(): Single<BaseResponse<MyUserResponse>>

    @GET("auth/exit")
    fun exit() : Single<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("auth/EnterByPassword")
    fun enterByPassword(@Field("login") login: String, @Field("password") password: String) : Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/BindFacebook")
    fun bindFacebook(@Field("Token") token: String) : Single<BaseResponse<MyUserResponse>>

    @FormUrlEncoded
    @POST("auth/UnBindFacebook")
    fun unBindFacebook(@Field("UserId") userId: String, @Field("Token") token: String) : Single<BaseResponse<MyUserResponse>>

    /**
     * LocalDate is sent as the caller's string, because this interface applies no date formatting.
     */
    @FormUrlEncoded
    @POST("auth/LoginByFacebookAccount")
    fun loginByFacebookAccount(@Field("UserId") userId: String, @Field("Token") token: String, @Field("LocalDate") localDate: String) : Single<BaseResponse<MyUserResponse>>

    /**
     * This call is not form-encoded and has no parameters, so it posts an empty request.
     */
    @POST("auth/ResetLoginFlag")
    fun resetFirstLogin(): Single<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("auth/CheckAccount")
    fun checkAccount(@Field("login") login: String): Single<BaseResponse<CheckAccountFormResponse>>

    /**
     * Both values are sent as given, because this interface does not compare Password with
     * ConfirmPassword.
     */
    @FormUrlEncoded
    @POST("auth/SetPassword")
    fun setPassword(@Field("Password") password: String, @Field("ConfirmPassword") confirmPassword: String): Single<BaseResponse<Boolean>>
}
