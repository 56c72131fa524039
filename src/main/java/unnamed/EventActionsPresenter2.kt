package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventResponse
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.data.network.services.EventMoneyProgress
import biz.cylevik.gifteka.data.network.services.EventProgress
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.ui.events.show.info.ActionType
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Actions of the event info screen: join (also accepting an invite or asking to take part),
 * decline, withdraw a request, run a draft, and the gifts and money progress.
 */
class EventActionsPresenter2(view: EventActionsView) : BasePresenter<EventActionsPresenter2.EventActionsView>(view) {

    private val eventService = RestApi.createService(EventService::class.java)
    private val draftEventService = RestApi.createService(DraftEventService::class.java)

    interface EventActionsView : BaseView {
        fun showEvent(event: Event)
        fun onEventDeclined(event: Event)
        fun showDraftEvent(draftEvent: DraftEvent)
        fun showProgress(collectedCount: Int, collectedPct: Double)
        fun showMoneyProgress(collected: Double, total: Double?, currency: Currency?)
    }

    /**
     * Drafts can be run. A finished or inactive event offers nothing; an invite can be accepted or
     * declined; a user not yet taking part joins, or asks to when the event needs an invitation.
     */
    internal fun resolveActionType(eventViewModel: EventViewModel): ActionType {
        if (eventViewModel.draftEvent != null) return ActionType.DRAFT
        val event = eventViewModel.event ?: return ActionType.NONE
        if (event.status != EventStatus.ACTIVE || event.isCompleted) return ActionType.NONE
        return when {
            event.hasInviteAsRecipient || event.hasInviteAsParticipant -> ActionType.APPROVE_OR_DECLINE
            event.isMeInvolvedIn -> ActionType.NONE
            event.hasRequestToParticipate -> ActionType.REQUEST_SENT
            event.isInvitationRequired -> ActionType.SEND_REQUEST
            else -> ActionType.JOIN
        }
    }

    fun joinEvent(event: Event) {
        eventService.join(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<EventResponse?>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<EventResponse?>() {
                    override fun onSuccess(response: EventResponse?) {
                        response?.let { view.showEvent(it.toModel()) }
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    fun declineEvent(event: Event) {
        eventService.decline(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<Boolean?>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(declined: Boolean?) {
                        if (declined == true) view.onEventDeclined(event)
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    /**
     * After the request is withdrawn the event is loaded again, so the view gets the new relation.
     */
    fun withdrawRequest(event: Event) {
        eventService.withdrawRequest(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<Boolean?>())
                .flatMap { eventService.loadEvent(event.id).compose(networkTransformer<EventResponse?>()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<EventResponse?>() {
                    override fun onSuccess(response: EventResponse?) {
                        response?.let { view.showEvent(it.toModel()) }
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    fun runDraft(draftEvent: DraftEvent) {
        draftEventService.run(draftEvent.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<DraftEventResponse>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<DraftEventResponse>() {
                    override fun onSuccess(response: DraftEventResponse) {
                        view.showDraftEvent(response.toModel())
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    fun loadProgress(event: Event) {
        eventService.getProgress(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<EventProgress?>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<EventProgress?>() {
                    override fun onSuccess(progress: EventProgress?) {
                        progress?.let { view.showProgress(it.reserved, it.collectedTotal) }
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    fun loadMoneyProgress(event: Event) {
        eventService.getMoneyProgress(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer<EventMoneyProgress?>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<EventMoneyProgress?>() {
                    override fun onSuccess(progress: EventMoneyProgress?) {
                        progress?.let { view.showMoneyProgress(it.collected, it.total, event.currency) }
                    }

                    override fun onError(error: Throwable) {
                        showError(error)
                    }
                })
                .also { addSubscription(it) }
    }

    private fun showError(error: Throwable) {
        if (error is ApiException) {
            view.showError(error.code, error.message)
        } else {
            Log.d("Network", error.message, error)
            val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
            view.showError(apiError.code, apiError.message)
        }
    }
}
