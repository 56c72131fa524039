package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse

import java.util.List

import rx.Single

import unnamed.btl
import unnamed.btm
import unnamed.btn
import unnamed.btx

interface DraftGiftService {

    @btx(a = "DraftGift/Create")
    @btn
    fun create(@btm request: CreateDraftGiftForm): Single<BaseResponse<DraftGiftResponse>>

    @btx(a = "DraftGift/Edit")
    @btn
    fun edit(@btm request: EditDraftGiftForm): Single<BaseResponse<DraftGiftResponse>>

    /**
     * Removal sends the gift as "GiftId", while Get sends it as "Id".
     */
    @btx(a = "DraftGift/Remove")
    @btn
    fun remove(@btl(a = "GiftId") giftId: Int): Single<BaseResponse<Boolean>>


    @btx(a = "DraftGift/Get")
    @btn
    fun getGift(@btl(a = "Id") giftId: Int): Single<BaseResponse<DraftGiftResponse>>

    /**
     * Count, Offset and Order are nullable here, unlike the draft event list, which requires all
     * three.
     */
    @btx(a = "DraftGift/GetList")
    @btn
    fun getList(
        @btl(a = "DraftEventId") draftEventId: Int,
        @btl(a = "Count") count: Int?,
        @btl(a = "Offset") offset: Int?,
        @btl(a = "Order") order: Int?
    ): Single<BaseResponse<List<DraftGiftResponse>>>

}
