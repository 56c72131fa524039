package biz.cylevik.gifteka.data.network.services

import biz.cylevik.gifteka.data.network.BaseResponse
import rx.Single
import unnamed.btl
import unnamed.btm
import unnamed.btn
import unnamed.btx

interface GiftsService {

    /**
     * Amount is sent as a String, alongside a non-null Int currency.
     */
    @btx(a = "Gifts/AddMoneyGift")
    @btn
    fun giveMoneyGift(@btl(a = "EventId") eventId: Int,
                      @btl(a = "Description") description: String?,
                      @btl(a = "Amount") amount: String?,
                      @btl(a = "Currency") currency: Int): Single<BaseResponse<GiftResponse?>>

    @btx(a = "Gifts/addDirectMoneyGift")
    @btn
    fun directChipInMoney(@btl(a = "EventId") eventId: Int,
                          @btl(a = "Description") description: String?,
                          @btl(a = "Amount") amount: String?,
                          @btl(a = "Currency") currency: Int): Single<BaseResponse<GiftResponse?>>

    /**
     * Keys here are capitalised ("Count", "Offset", "Order"), and all three values may be null.
     */
    @btx(a = "Gifts/GetAll")
    @btn
    fun getAllGifts(@btl(a = "EventId") eventId: Int,
                    @btl(a = "Count") count: Int?,
                    @btl(a = "Offset") offset: Int?,
                    @btl(a = "Order") order: Int?): Single<BaseResponse<List<GiftResponse>>>

    @btx(a = "Gifts/Remove")
    @btn
    fun removeGift(@btl(a = "GiftId") giftId: Int): Single<BaseResponse<Boolean?>>

    /**
     * Null GiftForm fields are left out of the map, so only the set fields go in it.
     */
    @btx(a = "Gifts/Add")
    @btn
    fun addGift(@btl(a = "EventId") eventId: Int, @btm form: GiftForm?): Single<BaseResponse<GiftResponse?>>

    @btx(a = "Gifts/Edit")
    @btn
    fun editGift(@btl(a = "GiftId") giftId: Int, @btm form: GiftForm?): Single<BaseResponse<GiftResponse?>>

    /**
     * Money gifts are removed by a "MoneyGiftId" key rather than "GiftId".
     */
    @btx(a = "Gifts/RemoveMoneyGift")
    @btn
    fun removeMoneyGift(@btl(a = "MoneyGiftId") giftId: Int): Single<BaseResponse<Boolean?>>

    @btx(a = "Gifts/Reserve")
    @btn
    fun reserveGift(@btl(a = "GiftId") giftId: Int, @btl(a = "ReserveState") state: Int): Single<BaseResponse<Boolean?>>

    @btx(a = "Gifts/CancelReserve")
    @btn
    fun cancelReserveGift(@btl(a = "GiftId") giftId: Int): Single<BaseResponse<Boolean?>>
}
