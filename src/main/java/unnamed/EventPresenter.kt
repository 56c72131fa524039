/*
 * Loads one event by id and hands it to the view as an EventViewModel. The request runs on the IO
 * scheduler through networkTransformer. The response is converted to the model on the computation
 * scheduler, and success or error is delivered on the main thread. The subscription is passed to
 * addSubscription, which comes from EventActionsPresenter.
 */
package unnamed

import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EventPresenter(view: EventActionsView) : EventActionsPresenter(view) {

    override fun showTab(id: Int) {
        addSubscription(
                eventService.loadEvent(id)
                        .subscribeOn(Schedulers.io())
                        .compose(networkTransformer())
                        .observeOn(Schedulers.computation())
                        .map { it?.toModel() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<Event?>() {
                            override fun onSuccess(event: Event?) {
                                view.showEventViewModel(EventViewModel.fromEvent(event!!))
                            }

                            // An ApiException is shown with its own code and message. Any other
                            // failure is logged under the Network tag and reported with code -1
                            // and the generic data-loading error string.
                            override fun onError(e: Throwable) {
                                if (e is ApiException) {
                                    view.showError(e.code, e.message)
                                } else {
                                    Log.d("Network", e.message, e)
                                    val apiException = ApiException(
                                            -1,
                                            MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                    view.showError(apiException.code, apiException.message)
                                }
                            }
                        }))
    }

}
