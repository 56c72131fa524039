/*
 * Declares Retrofit calls to list contact groups and to assign a friend to one of them.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GroupsService {

    @POST("groups/list")
    fun loadList(): Single<BaseResponse<List<GroupsResponse>>>

    @POST("groups/assign")
    @FormUrlEncoded
    fun changeContactGroup(@Field("friendId") contactId: Int,
                           @Field("groupId") groupId: Int?
    ): Single<BaseResponse<Boolean?>>

}
