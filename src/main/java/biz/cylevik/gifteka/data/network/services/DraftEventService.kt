package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse

import java.util.List

import rx.Single

import unnamed.btl
import unnamed.btm
import unnamed.btn
import unnamed.btx

/**
 * Calls on draft events; each one yields a Single of BaseResponse that wraps the result.
 */
interface DraftEventService {

    @btx(a = "DraftEvent/GetList")
    @btn
    fun getList(
        @btl(a = "offset") offset: Int,
        @btl(a = "count") count: Int,
        @btl(a = "order") order: Int
    ): Single<BaseResponse<List<DraftEventResponse>>>

    @btx(a = "DraftEvent/Get")
    @btn
    fun getEvent(@btl(a = "Id") eventId: Int): Single<BaseResponse<DraftEventResponse>>

    @btx(a = "DraftEvent/create")
    @btn
    fun create(@btm request: EventCreateRequest): Single<BaseResponse<DraftEventResponse>>

    /**
     * Takes the same request type as create; EventEditRequest is the subclass that adds "id".
     */
    @btx(a = "DraftEvent/edit")
    @btn
    fun edit(@btm request: EventCreateRequest): Single<BaseResponse<DraftEventResponse>>

    @btx(a = "DraftEvent/Remove")
    @btn
    fun remove(@btl(a = "Id") eventId: Int): Single<BaseResponse<Boolean>>

    /**
     * The id is sent as "draftId" here, while Get and Remove send it as "Id".
     */
    @btx(a = "DraftEvent/Run")
    @btn
    fun run(@btl(a = "draftId") eventId: Int): Single<BaseResponse<DraftEventResponse>>

}
