/*
 * Fills GiftUploadPresenter's two request hooks with calls to the gifts REST service. Each call
 * packs the fields into a GiftForm and runs on the io scheduler. It passes through
 * networkTransformer, switches back to the main thread and maps the GiftResponse into a
 * GiftViewModel.
 */
package unnamed

import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.GiftForm
import biz.cylevik.gifteka.data.network.services.GiftResponse
import biz.cylevik.gifteka.data.network.services.GiftsService
import biz.cylevik.gifteka.models.toModel as mapToModel
import rx.Single
import rx.functions.Func1

class GiftPresenter(view: GiftUploadPresenter.GiftUploadView) : GiftUploadPresenter(view) {

    private val giftsService = RestApi.createService(GiftsService::class.java)

    override fun addGiftRequest(eventId: Int, title: String, description: String?, imageId: Int?, price: String?, url: String?): Single<GiftViewModel> {
        return giftsService.addGift(eventId, GiftForm(title, description, imageId, price, url))
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(GiftMapper)
    }

    override fun editGiftRequest(
            giftId: Int,
            eventId: Int,
            title: String,
            description: String?,
            imageId: Int?,
            price: String?,
            url: String?
    ): Single<GiftViewModel> {
        // Only giftId identifies the gift here; eventId is accepted but not sent.
        return giftsService.editGift(giftId, GiftForm(title, description, imageId, price, url))
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(GiftEditMapper)
    }

    /**
     * A null response fails the !! check, and that exception reaches the subscriber's onError as
     * an Rx map error.
     */
    object GiftMapper : Func1<GiftResponse?, GiftViewModel> {
        override fun call(response: GiftResponse?): GiftViewModel =
                GiftViewModel.of(response!!.mapToModel())
    }

    /**
     * Builds the model the same way as GiftMapper; it is kept as a separate object for the edit
     * path.
     */
    object GiftEditMapper : Func1<GiftResponse?, GiftViewModel> {
        override fun call(response: GiftResponse?): GiftViewModel =
                GiftViewModel.of(response!!.mapToModel())
    }
}
