/*
 * Supplies draft gifts to the shared GiftListPresenter flow by implementing its two request hooks
 * against a service created once in init. Listing runs the call on the io scheduler, passes it
 * through the network transformer, and maps each response entity to a GiftViewModel on the
 * computation scheduler. The base class then moves the result to the main thread and handles
 * errors.
 */
package unnamed

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.DraftGiftResponse
import biz.cylevik.gifteka.data.network.services.DraftGiftService
import biz.cylevik.gifteka.models.toModel

import rx.Single

class DraftGiftPresenter(view: GiftListPresenter.GiftListView) : GiftListPresenter(view) {
    private val draftGiftService: DraftGiftService

    init {
        this.draftGiftService = RestApi.createService(DraftGiftService::class.java)
    }

    override fun requestGifts(eventId: Int, limit: Int?, offset: Int?, gender: Int?): Single<List<GiftViewModel>> {
        return draftGiftService.getList(eventId, limit, offset, gender)
                .subscribeOn(RxSchedulers.io())
                .compose<List<DraftGiftResponse>>(networkTransformer())
                .observeOn(RxSchedulers.computation())
                .map { responses -> responses?.map { entity -> GiftViewModel.of(entity.toModel()) } }
    }

    override fun requestRemoveGift(giftId: Int): Single<BaseResponse<Boolean?>> {
        // Returned without scheduling; removeGift applies the io scheduler and the network
        // transformer itself.
        return draftGiftService.remove(giftId).map { it }
    }
}
