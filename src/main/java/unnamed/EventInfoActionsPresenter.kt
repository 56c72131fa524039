/*
 * Turns the event screen's actions into REST calls and turns the replies into view updates. Each
 * public action builds a Single from EventService or DraftEventService and hands it to send. send
 * runs the request on the io scheduler, unwraps the BaseResponse through networkTransformer, and
 * delivers either the payload or the error on the main thread. Every subscription goes to
 * addSubscription, so the base presenter can drop them together. resolveActionType only reads an
 * EventViewModel and makes no call, so it can run at any time.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.ui.events.show.info.ActionType
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Actions of the event info screen: join (also accepting an invite or asking to take part),
 * decline, withdraw a request, run a draft, and the gifts and money progress.
 */
class EventInfoActionsPresenter(view: EventActionsView) : BasePresenter<EventInfoActionsPresenter.EventActionsView>(view) {

    /**
     * Both services are created once, with the presenter, and every action reuses them.
     */
    private val eventService = RestApi.createService(EventService::class.java)
    private val draftEventService = RestApi.createService(DraftEventService::class.java)

    /**
     * The callbacks this presenter drives; error reporting goes through showError, inherited from
     * BaseView.
     */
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
        // This check comes before the invite checks, so a pending invite on a completed or
        // non-ACTIVE event still yields NONE.
        if (event.status != EventStatus.ACTIVE || event.isCompleted) return ActionType.NONE
        return when {
            // Order matters here: an invite outranks involvement. For example,
            // hasInviteAsParticipant true with isMeInvolvedIn true gives APPROVE_OR_DECLINE, not
            // NONE.
            event.hasInviteAsRecipient || event.hasInviteAsParticipant -> ActionType.APPROVE_OR_DECLINE
            event.isMeInvolvedIn -> ActionType.NONE
            // This branch is reached only by a user with no invite who is not involved, so a
            // pending request shows REQUEST_SENT even when an invitation is required.
            event.hasRequestToParticipate -> ActionType.REQUEST_SENT
            event.isInvitationRequired -> ActionType.SEND_REQUEST
            else -> ActionType.JOIN
        }
    }

    /**
     * A null payload leaves the view unchanged; otherwise the event from the reply replaces the
     * shown one.
     */
    fun joinEvent(event: Event) = send(eventService.join(event.id)) { response ->
        response?.let { view.showEvent(it.toModel()) }
    }

    /**
     * Only an explicit true reports the decline; false or null leaves the view as it is.
     */
    fun declineEvent(event: Event) = send(eventService.decline(event.id)) { declined ->
        if (declined == true) view.onEventDeclined(event)
    }

    /**
     * After the request is withdrawn the event is loaded again, so the view gets the new relation.
     */
    fun withdrawRequest(event: Event) = send(eventService.withdrawRequest(event.id)
            .compose(networkTransformer<Boolean?>())
            .flatMap { eventService.loadEvent(event.id) }) { response ->
        response?.let { view.showEvent(it.toModel()) }
    }

    fun runDraft(draftEvent: DraftEvent) = send(draftEventService.run(draftEvent.id)) { response ->
        view.showDraftEvent(response.toModel())
    }

    /**
     * reserved goes in as the count and collectedTotal as the percentage; a null payload shows
     * nothing.
     */
    fun loadProgress(event: Event) = send(eventService.getProgress(event.id)) { progress ->
        progress?.let { view.showProgress(it.reserved, it.collectedTotal) }
    }

    /**
     * The currency comes from the event already held, not from the reply.
     */
    fun loadMoneyProgress(event: Event) = send(eventService.getMoneyProgress(event.id)) { progress ->
        progress?.let { view.showMoneyProgress(it.collected, it.total, event.currency) }
    }

    /** Sends [request] off the main thread and hands its result to [show] on it; a failure goes to showError. */
    private fun <T> send(request: Single<BaseResponse<T>>, show: (T) -> Unit) {
        // subscribeOn moves the whole request to io wherever it sits in the chain, while observeOn
        // moves only the callbacks below it to the main thread.
        request.subscribeOn(Schedulers.io())
                .compose(networkTransformer<T>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<T>() {
                    override fun onSuccess(value: T) = show(value)

                    override fun onError(error: Throwable) = showError(error)
                })
                .also { addSubscription(it) }
    }

    /**
     * An ApiException keeps the server's code and message. Any other throwable is logged and shown
     * as code -1 with the generic loading-error string.
     */
    private fun showError(error: Throwable) {
        if (error is ApiException) {
            view.showError(error.code, error.message)
        } else {
            Log.d("Network", error.message, error)
            // The ApiException is built only so the generic message reaches the view in the same
            // code-and-message shape as a server error.
            val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
            view.showError(apiError.code, apiError.message)
        }
    }
}
