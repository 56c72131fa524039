/*
 * Presenter that saves a new event as a draft: it passes isDraft = true to the base class and
 * implements createEvent with the draft service, mapping the draft response into an
 * EventViewModel.
 */
package unnamed

import android.content.Context
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.data.network.services.EventCreateRequest
import biz.cylevik.gifteka.models.toModel
import rx.Single
import rx.functions.Func1

class DraftEventPresenter (
    context: Context,
    view: BaseEventPresenter.EventView) : BaseEventPresenter(context, view, true) {

    private var request: EventCreateRequest? = null


    override fun createEvent(request: EventCreateRequest): Single<EventViewModel>  {
        this.request = request
        // Runs the request on the io scheduler and maps the response on the main scheduler through
        // DraftEventMapper.
        return getDraftEventService()
            .create(request)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer())
            .observeOn(RxSchedulers.mainThread())
            .map(DraftEventMapper)
    }

    object DraftEventMapper : Func1<DraftEventResponse, EventViewModel> {
        fun toEvent(response: DraftEventResponse): EventViewModel =
            EventViewModel.fromDraftEvent(response.toModel())

        override fun call(t: DraftEventResponse) = toEvent(t)
    }
}
