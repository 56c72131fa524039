package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.GET
import unnamed.POST
import unnamed.Query

interface WishesService {

    @Authorized
    @POST("Wishes/AddPreference")
    fun addPreference(@Field("PreferenceType") type: Int, @Field("Title") title: String)
            : Single<BaseResponse<GiftPreferenceResponse>>

    @GET("Wishes/GetPreferences")
    fun getPreferences(
        @Query("Type") type: Int,
        @Query("UserId") userId: Int?,
        @Query("SearchValue") searchValue: String?,
        @Query("Offset") offset: Int?,
        @Query("Count") count: Int?
    )
            : Single<BaseResponse<List<GiftPreferenceResponse>>>

    /**
     * Removal needs both the preference type and its id.
     */
    @Authorized
    @POST("Wishes/RemovePreference")
    fun removePreference(@Field("PreferenceType") type: Int, @Field("Id") id: Int)
            : Single<BaseResponse<Boolean>>

    @GET("Wishes/GetPreferencesVisibility")
    fun getPreferencesVisibility() : Single<BaseResponse<PreferencesVisibilityResponse>>

    /**
     * visibilityArray is one String field, not a list, so the caller encodes it before the call.
     */
    @Authorized
    @POST("Wishes/SetPreferencesVisibility")
    fun setPreferenceVisibility(
        @Field("PreferenceType") preferenceType: Int,
        @Field("visibilityArray") visibilityArray: String)
            : Single<BaseResponse<Boolean>>


    /**
     * The user, paging and ordering fields are all nullable.
     */
    @Authorized
    @POST("Wishes/GetWishesGifts")
    fun getWishesGifts(
        @Field("UserId") userId: Int?,
        @Field("Count") count: Int?,
        @Field("Offset") offset: Int?,
        @Field("Order") order: Int?
    )
            : Single<BaseResponse<List<GiftWishResponse>>>


    /**
     * Title and visibilityArray are required; Description, Link and ImageId are optional.
     */
    @Authorized
    @POST("Wishes/AddWishesGift")
    fun addWishesGift(
        @Field("Title") title: String,
        @Field("Description") description: String?,
        @Field("Link") link: String?,
        @Field("visibilityArray") visibilityArray: String,
        @Field("ImageId") imageId: Int?
    ): Single<BaseResponse<GiftWishResponse>>


    /**
     * The field name here is lowercase id, while editWishesGift sends Id.
     */
    @Authorized
    @POST("Wishes/RemoveWishesGift")
    fun removeWishesGift(@Field("id") wishId: Int)
            : Single<BaseResponse<Boolean>>


    /**
     * Sends every editable field on each edit, not only the changed ones.
     */
    @Authorized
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
