/*
 * Runs leave, cancel and archive requests for an event and picks which tab pages the event screen
 * shows. Each request goes through the shared eventService on an io thread, then
 * networkTransformer, delivers on the main thread, and hands its subscription to addSubscription.
 * On success the view gets a locally patched copy of the event rather than a reloaded one. On
 * failure it gets an error code and message. Page choice combines draft state, resolveAccessLevel
 * and event status, and tab switching is left to subclasses through showTab.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class EventActionsPresenter(view: EventActionsView) : BasePresenter<EventActionsPresenter.EventActionsView>(view) {

    /**
     * Read at construction, so a signed-in user must exist when the presenter is created; a null
     * user throws here.
     */
    private val userId = AuthManager.getCurrentUser()!!.id
    /**
     * Shared with subclasses so they issue requests through the same service instance.
     */
    protected val eventService = RestApi.createService(EventService::class.java)

    fun leave(event: Event) {
        eventService.leave(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .also {
                    // Handing the subscription to addSubscription leaves its lifetime to the base
                    // presenter.
                    addSubscription(
                            it.subscribe(object : SingleSubscriber<Boolean?>() {
                                override fun onSuccess(value: Boolean?) {
                                    // Patches the event locally instead of refetching: the user is
                                    // marked as not participating and the participant count drops
                                    // by one, clamped at zero, so 1 becomes 0 and 0 stays 0, while
                                    // a null count stays null. Both userRelation and statistics
                                    // must be non-null or this throws.
                                    view.showEventUpdated(event.copy(userRelation = event.userRelation!!.copy(isParticipated = false), statistics = event.statistics!!.copy(participants = event.statistics?.participants?.let { Math.max(it - 1, 0) })))
                                }

                                override fun onError(error: Throwable) {
                                    // Server errors pass on their own code and message; any other
                                    // failure is logged and shown as code -1 with the generic
                                    // loading-error string.
                                    if (error is ApiException) {
                                        view.showError(error.code, error.message)
                                    } else {
                                        Log.d("Network", error.message, error)
                                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                        val apiError = ApiException(-1, errorMsg)
                                        view.showError(apiError.code, apiError.message)
                                    }
                                }

                            }))
                }
    }

    fun cancel(event: Event, reason: String) {
        eventService.cancel(event.id, reason)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .also {
                    addSubscription(
                            it.subscribe(object : SingleSubscriber<Boolean?>() {
                                override fun onSuccess(value: Boolean?) {
                                    // The view gets a rebuilt view model with status CANCELED and
                                    // the given reason, so the screen shows the cancellation
                                    // without another request.
                                    view.showEventViewModel(EventViewModel.fromEvent(event.copy(status = EventStatus.CANCELED, cancelMessage = reason)))
                                }

                                override fun onError(error: Throwable) {
                                    if (error is ApiException) {
                                        view.showError(error.code, error.message)
                                    } else {
                                        Log.d("Network", error.message, error)
                                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                        val apiError = ApiException(-1, errorMsg)
                                        view.showError(apiError.code, apiError.message)
                                    }
                                }

                            }))
                }
    }

    fun archive(event: Event) {
        eventService.archive(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .also {
                    addSubscription(
                            it.subscribe(object : SingleSubscriber<Boolean?>() {
                                override fun onSuccess(value: Boolean?) {
                                    // Same local update as cancel, except only the status changes,
                                    // to ARCHIVED.
                                    view.showEventViewModel(EventViewModel.fromEvent(event.copy(status = EventStatus.ARCHIVED)))
                                }

                                override fun onError(error: Throwable) {
                                    if (error is ApiException) {
                                        view.showError(error.code, error.message)
                                    } else {
                                        Log.d("Network", error.message, error)
                                        val errorMsg = MainApp.instance.applicationContext.getString(R.string.data_loading_error_message)
                                        val apiError = ApiException(-1, errorMsg)
                                        view.showError(apiError.code, apiError.message)
                                    }
                                }

                            }))
                }
    }

    /**
     * Drafts and guest-like views open on tab 1, while the full participant page set opens on tab
     * 0.
     */
    fun showEventPages(eventViewModel: EventViewModel) {
        if (eventViewModel.draftEvent != null) {
            // For a draft, tab 1 is the gifts page unless the draft is a congratulation, in which
            // case it is participants.
            view.showPages(draftPages(eventViewModel), 1)
        } else {
            // A non-draft view model must carry an event, otherwise this throws.
            eventViewModel.event!!.apply {
                when (this.resolveAccessLevel()) {
                    AccessLevel.GUEST,
                    AccessLevel.SURPRISE_RECEIVER -> view.showPages(guestPages(this), 1)
                    AccessLevel.PARTICIPANT,
                    AccessLevel.FULL -> {
                        // Even with participant or full access, a recipient of an event in
                        // AWAITING status gets the reduced guest pages.
                        if (status == EventStatus.AWAITING && isRecipient) {
                            view.showPages(guestPages(this), 1)
                        } else {
                            view.showPages(participantPages(this), 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by subclasses to switch the visible tab.
     */
    abstract fun showTab(position: Int)

    interface EventActionsView : BaseView {
        fun showEventUpdated(event: Event)
        fun showPages(pages: List<BaseEventFragment>, tabPosition: Int)
        fun showEventViewModel(eventViewModel: EventViewModel)
        fun onClose()
    }

    /**
     * Two pages, info then participants, so tab 1 opens on participants.
     */
    private fun guestPages(event: Event): List<BaseEventFragment> {
        val list = listOf<BaseEventFragment>(
                EventInfoFragment.createInstance(EventViewModel.fromEvent(event)),
                EventParticipantsFragment.newInstance() as BaseEventFragment)

        return list
    }

    private fun draftPages(eventViewModel: EventViewModel): List<BaseEventFragment> {
        val list = arrayListOf<BaseEventFragment>(
                EventInfoFragment.createInstance(eventViewModel),
                EventParticipantsFragment.newInstance() as BaseEventFragment)

        // Congratulations get no gifts page; other draft types get it inserted at index 1, between
        // info and participants, with the draft recipient's id, which may be null.
        if (eventViewModel.draftEvent?.type != EventType.CONGRATULATION) {
            list.add(1, EventGiftsFragment.newInstance(recipientId = eventViewModel.draftEvent!!.recipient?.id, isDraft = true))
        }

        return list
    }

    private fun participantPages(event: Event): List<BaseEventFragment> {
        val list = arrayListOf<BaseEventFragment>(
                EventInfoFragment.createInstance(EventViewModel.fromEvent(event)),
                EventGreetingsFragment.createFragment(event.id),
                ChatFragment.newInstance(event = event.id),
                EventParticipantsFragment.newInstance() as BaseEventFragment)

        // Non-congratulation events must have a recipient; its gifts page goes at index 1, giving
        // info, gifts, greetings, chat, participants.
        if (event.type != EventType.CONGRATULATION) {
            val recipient = event.recipient!!
            list.add(1, EventGiftsFragment.newInstance(recipientId = recipient.id))
        }

        return list
    }
}
