/*
 * Declares the wish-list calls: gift preferences (add, list, remove, visibility) and wished gifts
 * (list, add, edit, remove). Only the two preference reads use GET with query parameters. The rest
 * are form-encoded POSTs, each returning a cold Single of BaseResponse. visibilityArray is sent as
 * one string, so the caller serialises it before the call.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WishesService {

    @FormUrlEncoded
    @POST("Wishes/AddPreference")
    fun addPreference(@Field("PreferenceType") type: Int, @Field("Title") title: String)
            : Single<BaseResponse<GiftPreferenceResponse>>

    /**
     * Null query values are dropped from the URL, so getPreferences(t, null, null, null, null)
     * asks by Type alone.
     */
    @GET("Wishes/GetPreferences")
    fun getPreferences(
        @Query("Type") type: Int,
        @Query("UserId") userId: Int?,
        @Query("SearchValue") searchValue: String?,
        @Query("Offset") offset: Int?,
        @Query("Count") count: Int?
    )
            : Single<BaseResponse<List<GiftPreferenceResponse>>>

    @FormUrlEncoded
    @POST("Wishes/RemovePreference")
    fun removePreference(@Field("PreferenceType") type: Int, @Field("Id") id: Int)
            : Single<BaseResponse<Boolean>>

    /**
     * Takes no arguments and reads both the like and dislike visibility lists in one reply.
     */
    @GET("Wishes/GetPreferencesVisibility")
    fun getPreferencesVisibility() : Single<BaseResponse<PreferencesVisibilityResponse>>

    @FormUrlEncoded
    @POST("Wishes/SetPreferencesVisibility")
    fun setPreferenceVisibility(
        @Field("PreferenceType") preferenceType: Int,
        @Field("visibilityArray") visibilityArray: String)
            : Single<BaseResponse<Boolean>>


    /**
     * Parameters run Count then Offset, the reverse of getPreferences, so positional callers must
     * keep this order. Null values are left out.
     */
    @FormUrlEncoded
    @POST("Wishes/GetWishesGifts")
    fun getWishesGifts(
        @Field("UserId") userId: Int?,
        @Field("Count") count: Int?,
        @Field("Offset") offset: Int?,
        @Field("Order") order: Int?
    )
            : Single<BaseResponse<List<GiftWishResponse>>>


    @FormUrlEncoded
    @POST("Wishes/AddWishesGift")
    fun addWishesGift(
        @Field("Title") title: String,
        @Field("Description") description: String?,
        @Field("Link") link: String?,
        @Field("visibilityArray") visibilityArray: String,
        @Field("ImageId") imageId: Int?
    ): Single<BaseResponse<GiftWishResponse>>


    @FormUrlEncoded
    @POST("Wishes/RemoveWishesGift")
    fun removeWishesGift(@Field("id") wishId: Int)
            : Single<BaseResponse<Boolean>>


    /**
     * Takes the same fields as addWishesGift plus Id. A null Description, Link or ImageId is
     * omitted from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("Wishes/EditWishesGift")
    fun editWishesGift(
        @Field("Id") id: Int,
        @Field("Title") title: String,
        @Field("Description") description: String?,
        @Field("Link") link: String?,
        @Field("visibilityArray") visibilityArray: String,
        @Field("ImageId") imageId: Int?
    ): Single<BaseResponse<GiftWishResponse>>
}
