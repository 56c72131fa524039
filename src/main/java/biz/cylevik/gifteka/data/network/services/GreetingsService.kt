package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.btl
import unnamed.btn
import unnamed.btx

interface GreetingsService {

    @btx(a = "Greetings/GetAll")
    @btn
    fun getAll(
            @btl(a = "EventId") eventId: Int,
            @btl(a = "Count") count: Int,
            @btl(a = "Offset") offset: Int,
            @btl(a = "Order") order: Int
    ): Single<BaseResponse<List<GreetingResponse>>>

    /**
     * Text, url, content id and content type are all optional; only the event id is required.
     */
    @btx(a = "Greetings/AddGreeting")
    @btn
    fun addCongratulation(
            @btl(a = "Text") text: String?,
            @btl(a = "Url") url: String?,
            @btl(a = "ContentId") contentId: Int?,
            @btl(a = "ContentType") contentType: Int?,
            @btl(a = "EventId") eventId: Int
    ): Single<BaseResponse<GreetingResponse?>>

    /**
     * Editing returns only a Boolean, not the updated greeting.
     */
    @btx(a = "Greetings/EditGreeting")
    @btn
    fun editGreeting(
            @btl(a = "Id") id: Int,
            @btl(a = "Text") text: String?,
            @btl(a = "Url") url: String?,
            @btl(a = "ContentId") contentId: Int?,
            @btl(a = "ContentType") contentType: Int?): Single<BaseResponse<Boolean?>>

    @btx(a = "Greetings/RemoveGreeting")
    @btn
    fun removeGreeting(@btl(a = "Id") id: Int): Single<BaseResponse<Boolean?>>

}
