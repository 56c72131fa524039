/*
 * Loads pages of events for a list screen and keeps a running copy of unfiltered results.
 * Subclasses supply the request through requestEvents. loadEvents observes it on the main thread,
 * updates the events cache and passes each page to the view.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.EventService
import biz.cylevik.gifteka.models.event.Event
import com.gifteka.R
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

abstract class EventsListPresenter(eventsView: EventsListView) : EventsPresenter(eventsView) {

    protected val view3 = eventsView
    val events = ArrayList<Event>()
    protected val eventService = RestApi.createService(EventService::class.java)

    override fun loadEvents(offset: Int, search: String?) {
        requestEvents(offset, search).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleSubscriber<List<Event>>() {
            override fun onSuccess(events: List<Event>?) {

                val eventsList = events ?: emptyList()
                // Search results go only to the view, while unfiltered pages accumulate in events.
                // Offset 0 starts over, so offsets 0 then 10 leave both pages cached.
                if (search == null) {
                    if (offset == 0) {
                        this@EventsListPresenter.events.clear()
                    }
                    this@EventsListPresenter.events.addAll(eventsList)
                }
                view3.showEvents(eventsList)
            }

            // Non-API failures are logged and reported as code -1 with the generic loading-error
            // message.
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
        })
    }

    abstract fun requestEvents(offset: Int, search: String?): Single<List<Event>>

    interface EventsListView : BaseView {
        fun showEvents(events: List<Event>)
    }
}
