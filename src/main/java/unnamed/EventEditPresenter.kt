/*
 * Presenter for editing an existing event or draft. loadEvent2 fetches the event from the draft or
 * regular service, chosen by isDraft, then remembers its status and shows it. A later save through
 * uploadImageAndCreate calls createEvent, which picks the endpoint from that remembered status and
 * from isDraft. Loading should therefore finish before saving; otherwise status is still null and
 * the reject branch is never taken. Each service response is converted by one of the Func1 mapper
 * objects at the bottom.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.data.network.services.EventCreateRequest
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

class EventEditPresenter(context: Context, view: BaseEventPresenter.EventView, isDraft: Boolean) : BaseEventPresenter(context, view, isDraft) {

    private var eventId: Int? = null
    private var status: EventStatus? = null

    protected fun setStatus(status: EventStatus?) {
        this.status = status
    }

    /**
     * Records the id being edited, then builds the load pipeline on the io scheduler with mapping
     * on the main scheduler.
     */
    private fun getEventAndMap(eventId: Int): Single<EventViewModel> {
        this.eventId = eventId
        val result: Single<EventViewModel>
        if (isDraft()) {
            result = getDraftEventService()
                .getEvent(eventId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(DraftLoadMapper)
        } else {
            result = getEventService()
                .loadEvent(eventId)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(EventLoadMapper)
        }
        return result
    }

    fun loadEvent2(eventId: Int) {
        getEventAndMap(eventId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<EventViewModel>() {
                override fun onSuccess(event: EventViewModel?) {
                    // Status is stored before the event is shown so that createEvent sees it on
                    // the next save.
                    setStatus(event?.event?.status)
                    view.showEvent(event!!)
                }

                // Same error mapping as uploadImageAndCreate: ApiException is shown as is,
                // anything else as a generic message with code -1.
                override fun onError(error: Throwable) {
                    if (error is ApiException) {
                        view.showError(error.code, error.message)
                    } else {
                        Log.d("Network", error.message, error)
                        val errorMsg = MainApp.instance.getApplicationContext()
                            .getString(R.string.data_loading_error_message)
                        val data = ApiException(-1, errorMsg)
                        view.showError(data.code, data.message)
                    }
                }
            })
    }

    override fun createEvent(request: EventCreateRequest): Single<EventViewModel> {
        val result: Single<EventViewModel>
        // Rejected status takes priority over isDraft. For example, a loaded event with status
        // REJECTED goes to editAfterReject even when isDraft is true. With status null and isDraft
        // false, it goes to the regular edit endpoint.
        if (status == EventStatus.REJECTED) {
            result = getEventService()
                .editAfterReject(request)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(EventRejectMapper)
        } else if (isDraft()) {
            result = getDraftEventService()
                .edit(request)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(DraftEditMapper)
        } else {
            result = getEventService()
                .edit(request)
                .subscribeOn(RxSchedulers.io())
                .compose(networkTransformer())
                .observeOn(RxSchedulers.mainThread())
                .map(EventEditMapper)
        }
        return result
    }

    object DraftLoadMapper : Func1<DraftEventResponse, EventViewModel> {
        fun toEvent(response: DraftEventResponse): EventViewModel =
            EventViewModel.fromDraftEvent(response.toModel())

        override fun call(t: DraftEventResponse) = toEvent(t)
    }

    /**
     * The regular-event mappers unwrap a nullable response with !!, so a null body throws inside
     * map and reaches the subscriber's onError, which shows the generic error.
     */
    object EventLoadMapper : Func1<EventResponse?, EventViewModel> {
        fun toEvent(response: EventResponse): EventViewModel =
            EventViewModel.fromEvent(response.toModel())

        override fun call(t: EventResponse?) = toEvent(t!!)
    }

    object EventRejectMapper : Func1<EventResponse?, EventViewModel> {
        fun toEvent(response: EventResponse): EventViewModel =
            EventViewModel.fromEvent(response.toModel())

        override fun call(t: EventResponse?) = toEvent(t!!)
    }

    /**
     * Draft edits are converted with fromDraftEvent, while regular and reject responses use
     * fromEvent.
     */
    object DraftEditMapper : Func1<DraftEventResponse, EventViewModel> {
        fun toEvent(response: DraftEventResponse) =
            EventViewModel.fromDraftEvent(response.toModel())

        override fun call(t: DraftEventResponse) = toEvent(t)
    }

    object EventEditMapper : Func1<EventResponse?, EventViewModel> {
        fun toEvent(response: EventResponse): EventViewModel =
            EventViewModel.fromEvent(response.toModel())

        override fun call(t: EventResponse?) = toEvent(t!!)
    }
}
