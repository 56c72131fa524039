/*
 * Supplies GiftUploadPresenter with the create and edit requests for draft gifts. Each returns a
 * Single that runs on RxSchedulers.io, passes through networkTransformer, and maps the response to
 * a GiftViewModel after switching to the main-thread scheduler. Nothing here subscribes, so the
 * request is left to whoever subscribes to the returned Single.
 */
package unnamed

import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.CreateDraftGiftForm
import biz.cylevik.gifteka.data.network.services.DraftGiftResponse
import biz.cylevik.gifteka.data.network.services.DraftGiftService
import biz.cylevik.gifteka.data.network.services.EditDraftGiftForm
import biz.cylevik.gifteka.models.toModel as mapToModel
import rx.Single
import rx.functions.Func1

/**
 * Presenter for draft gifts. Both create and edit put the event id and the currency id in the form
 * body.
 */
class DraftGiftUploadPresenter(
        view: GiftUploadPresenter.GiftUploadView
) : GiftUploadPresenter(view) {

    /**
     * Service proxy created once per presenter and shared by both requests.
     */
    private val draftGiftService = RestApi.createService(DraftGiftService::class.java)

    /**
     * The map comes after observeOn, so the mapping runs on the main-thread scheduler.
     */
    override fun addGiftRequest(eventId: Int, title: String, description: String?, imageId: Int?, price: String?, url: String?): Single<GiftViewModel> {
        // currency.id is read when this method runs. For uploadImage that is after the upload has
        // finished, so a currency change made during the upload is the one that gets sent.
        return draftGiftService.create(CreateDraftGiftForm(title, description, imageId, price, currency.id, url, eventId))
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(DraftGiftMapper)
    }

    /**
     * giftId names the draft gift being replaced, and the response goes through
     * DraftGiftEditMapper.
     */
    override fun editGiftRequest(giftId: Int, eventId: Int, title: String, description: String?, imageId: Int?, price: String?, url: String?): Single<GiftViewModel> {
        // Edit sends the full form again, including eventId and the current currency, not just the
        // changed fields.
        return draftGiftService.edit(EditDraftGiftForm(giftId, title, description, imageId, price, currency.id, url, eventId))
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(DraftGiftEditMapper)
    }

    /**
     * Throws NullPointerException on a null response, which reaches the view through onError. The
     * edit mapper below behaves the same.
     */
    object DraftGiftMapper : Func1<DraftGiftResponse?, GiftViewModel> {
        /**
         * A stateless object, so one instance serves every create request.
         */
        override fun call(response: DraftGiftResponse?): GiftViewModel =
                GiftViewModel.of(response!!.mapToModel())
    }

    /**
     * Kept apart from DraftGiftMapper and used only for edit requests, with the same mapping.
     */
    object DraftGiftEditMapper : Func1<DraftGiftResponse?, GiftViewModel> {
        override fun call(response: DraftGiftResponse?): GiftViewModel =
                GiftViewModel.of(response!!.mapToModel())
    }
}
