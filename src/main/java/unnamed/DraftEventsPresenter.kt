/*
 * Loads pages of draft events for a DraftEventsView: the service request goes through the shared
 * network transformer, responses are mapped to models, and the result is delivered on the main
 * thread. A success reaches showEvents with a non-null list, while a failure becomes an
 * ApiException passed to the view's showError.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.DraftEventService
import biz.cylevik.gifteka.models.event.DraftEvent
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import java.util.Collections
import rx.schedulers.Schedulers

class DraftEventsPresenter(val eventsView: DraftEventsPresenter.DraftEventsView) : EventsPresenter(eventsView) {
    private val draftEventService: DraftEventService = RestApi.createService(DraftEventService::class.java)

    override fun loadEvents(offset: Int, query: String?) {
        // Requests a page of ten items starting at the given offset.
        draftEventService.getList(offset, 10, 1)
            .compose(networkTransformer())
            .subscribeOn(Schedulers.computation())
            .map(DraftEventsMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<List<DraftEvent>?>() {
                override fun onSuccess(list: List<DraftEvent>?) {
                    // A null body becomes an empty list, so the view still clears its refreshing
                    // state and can show the empty state.
                    eventsView.showEvents(list ?: Collections.emptyList())
                }

                override fun onError(e: Throwable) {
                    val error = if (e is ApiException) {
                        e
                    } else {
                        Log.d("Network", e.message, e)
                        // Other errors are logged and replaced by code -1 with a generic localized
                        // message, so the view always receives a code and text.
                        ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                    }

                    view.showError(error.code, error.message)
                }
            })
    }

    interface DraftEventsView: BaseView {
        fun showEvents(events: List<DraftEvent>)
    }

    companion object {
    }
}
