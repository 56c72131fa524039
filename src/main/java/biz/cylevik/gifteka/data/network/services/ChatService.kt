/*
 * Retrofit calls to send, page through and remove the chat messages of an event.
 */
package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Single

interface ChatService {

    @FormUrlEncoded
    @POST("chat/send")
    fun sendMessage(@Field("eventId") eventId: Int, @Field("message") message: String): Single<BaseResponse<MessageResponse>>

    /**
     * Both lastMessageId and count may be null, and Retrofit leaves a null field out of the form.
     */
    @FormUrlEncoded
    @POST("chat/getPage")
    fun getMessages(@Field("eventId") eventId: Int, @Field("lastMessageId") lastMessageId: Long?, @Field("count") count: Int?): Single<BaseResponse<List<MessageResponse>>>

    @FormUrlEncoded
    @POST("chat/Remove")
    fun removeMessage(@Field("id") id: Long): Single<BaseResponse<Boolean>>

}
