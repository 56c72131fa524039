package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.Authorized
import unnamed.Field
import unnamed.POST

/**
 * Hobby endpoints. Each call emits one BaseResponse through an rx Single.
 */
interface HobbiesService {


    /**
     * UserId, Offset and Count are all nullable. getAllHobbies uses the same paging fields but
     * takes no UserId.
     */
    @Authorized
    @POST("Hobbies/List")
    fun getList(
        @Field("UserId") userId: Int?,
        @Field("Offset") offset: Int?,
        @Field("Count") count: Int?
    ): Single<BaseResponse<List<HobbyResponse>>>

    @Authorized
    @POST("Hobbies/all")
    fun getAllHobbies(
        @Field("Offset") offset: Int?,
        @Field("Count") count: Int?
    ): Single<BaseResponse<List<HobbyResponse>>>

    @Authorized
    @POST("Hobbies/Create")
    fun addHobby(
        @Field("hobbieId") hobbyId: Int
    ): Single<BaseResponse<HobbyResponse>>

    @Authorized
    @POST("Hobbies/Delete")
    fun removeHobby(
        @Field("Id") id: Int
    ): Single<BaseResponse<Boolean>>
}
