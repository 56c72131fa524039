/*
 * Runs the network calls of the invites screen: loading a page of the user's invites, joining an
 * event and declining one. Each call builds a Single on EventService. The request runs on the io
 * scheduler and passes through networkTransformer. Where needed, responses are mapped to models on
 * the computation scheduler. Results are delivered to the EventInvitesView on the main thread.
 * Failures reach the view through showError: an ApiException keeps its code and message, while any
 * other error is logged and replaced by code -1 with a generic loading message. Join and decline
 * both report success through onEventJoined.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EventInviteResponse
import biz.cylevik.gifteka.data.network.services.EventResponse
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventInvite
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class EventInvitesPresenter(view: EventInvitesPresenter.EventInvitesView) : BasePresenter<EventInvitesPresenter.EventInvitesView>(view) {

    /**
     * Created once per presenter in init and shared by all three calls.
     */
    private val eventService: EventService

    init {
        eventService = RestApi.createService<EventService>(EventService::class.java)
    }

    /**
     * Page defaults to 0 for the first load, a refresh and a retry; it is sent together with the
     * fixed values 10 and 1.
     */
    fun loadMyInvites(page: Int = 0) {
        eventService.myInvites(page, 10, 1)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(InviteListMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<EventInvite>?>() {
                    override fun onSuccess(invites: List<EventInvite>?) {
                        // A null result is delivered as an empty list, so the view always receives
                        // a list and can show its empty state.
                        view.onInvitesLoaded(invites ?: emptyList())
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            // Non-API errors get code -1 and a text from app resources, so the
                            // view shows the same message for any such failure.
                            val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(error.code, error.message)
                        }
                    }
                })
    }

    fun joinEvent(event: Event) {
        eventService.join(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(EventResponseMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Event?>() {
                    override fun onSuccess(event: Event?) {
                        // The mapper always returns a non-null Event, so this assertion only
                        // narrows the declared nullable type.
                        view.onEventJoined(event!!)
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(error.code, error.message)
                        }
                    }
                })
    }

    /**
     * No mapping step here: the Boolean result is ignored, and the event passed in is what reaches
     * the view.
     */
    fun declineEvent(event: Event) {
        eventService.decline(event.id)
                .subscribeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onSuccess(joinSuccess: Boolean?) {
                        // Reuses onEventJoined so that the view removes the declined invite by its
                        // event id.
                        view.onEventJoined(event)
                    }

                    override fun onError(e: Throwable) {
                        if (e is ApiException) {
                            view.showError(e.code, e.message)
                        } else {
                            Log.d("Network", e.message, e)
                            val error = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                            view.showError(error.code, error.message)
                        }
                    }
                })
    }

    /**
     * Callbacks the fragment implements; showError, also called above, comes from BaseView.
     */
    interface EventInvitesView : BaseView {

        fun onInvitesLoaded(invites: List<EventInvite>)

        fun onEventJoined(event: Event)
    }

    /**
     * Maps the response list to models, presized to the response size. A null list stays null and
     * becomes an empty list in onSuccess, while every element is asserted non-null.
     */
    private object InviteListMapper : Func1<List<EventInviteResponse?>?, List<EventInvite>?> {

        override fun call(eventInviteResponses: List<EventInviteResponse?>?): List<EventInvite>? {
            if (eventInviteResponses == null) {
                return null
            }
            val eventInvites = ArrayList<EventInvite>(eventInviteResponses.size)
            for (response in eventInviteResponses) {
                eventInvites.add(response!!.toModel())
            }

            return eventInvites
        }
    }

    /**
     * Turns a single event response into the model; only joinEvent uses it.
     */
    private object EventResponseMapper : Func1<EventResponse?, Event> {

        override fun call(eventResponse: EventResponse?): Event {
            return eventResponse!!.toModel()
        }
    }
}
